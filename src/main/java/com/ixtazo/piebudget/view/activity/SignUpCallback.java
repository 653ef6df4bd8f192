/*
 * Reports the outcome of a SignUpRequest started by SignUpClickListener. Both callbacks dismiss
 * the progress dialog that the listener put on the activity. A failure shows either the conflict
 * message or a generic error. Success shows a toast and closes the sign-up screen. Finding no
 * pending request does nothing.
 */
package com.ixtazo.piebudget.view.activity;

import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import android.widget.Toast;

import com.ixtazo.piebudget.R;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

class SignUpCallback implements PendingRequestListener<String> {

    final SignUpActivity activity;

    SignUpCallback(final SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestNotFound() {
        // do nothing
    }

    @Override
    public void onRequestFailure(SpiceException exception) {
        assert activity.getApplicationContext() != null;

        // The dialog is dismissed before any toast, on failure as well as on success.
        activity.progressDialog.dismiss();

        // Only a cause of type org.springframework.web.client.HttpClientErrorException whose getStatusCode() equals CONFLICT gets its own message; all
        // other failures share the generic one.
        if (exception.getCause() instanceof HttpClientErrorException &&
                ((HttpClientErrorException) exception.getCause()).getStatusCode().equals(HttpStatus.CONFLICT)) {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_up_error_conflict), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_up_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestSuccess(String token) {
        assert this.activity.getApplicationContext() != null;

        activity.progressDialog.dismiss();

        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_up_success), Toast.LENGTH_LONG).show();
        // On success the sign-up screen closes; the returned token is not used here.
        activity.finish();
    }
}
