package com.ixtazo.piebudget.view.activity;

import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import android.widget.Toast;

import com.ixtazo.piebudget.R;

/**
 * Completion handler for the sign-out request; the progress dialog is dismissed on both outcomes
 * so it never stays on screen.
 */
class SignOutCallback implements RequestListener<Void> {
    MainActivity activity;

    SignOutCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(Void result) {
        activity.progressDialog.dismiss();
        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_out_success), Toast.LENGTH_LONG).show();
        // Local sign-out runs only on the success path, after the toast is queued; on error the
        // user stays signed in.
        activity.signOutUser();
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        activity.progressDialog.dismiss();
        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_out_error), Toast.LENGTH_LONG).show();
    }
}
