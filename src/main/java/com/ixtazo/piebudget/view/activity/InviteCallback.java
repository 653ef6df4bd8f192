/*
 * Reports the outcome of an UpdateInviteRequest started by the app or house invite click
 * listeners. Both callbacks first dismiss the progress dialog those listeners put on the activity.
 * They then show a long toast chosen by the activity's isInviteHouse flag.
 */
package com.ixtazo.piebudget.view.activity;

import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import android.widget.Toast;

import com.ixtazo.piebudget.R;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

class InviteCallback implements RequestListener<String> {

    final MainActivity activity;

    InviteCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException exception) {
        activity.progressDialog.dismiss();

        assert activity.getApplicationContext() != null;

        // A FORBIDDEN response is tested first and gets the subscription-related message for
        // either invite type. Any other failure falls back to the house or app error text.
        if (exception.getCause() instanceof HttpClientErrorException &&
                ((HttpClientErrorException) exception.getCause()).getStatusCode().equals(HttpStatus.FORBIDDEN)) {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_invite_house_update_error_subscription), Toast.LENGTH_LONG).show();
        } else if (activity.isInviteHouse) {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_invite_house_update_error), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_invite_app_update_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestSuccess(String house) {
        activity.progressDialog.dismiss();

        assert activity.getApplicationContext() != null;

        // isInviteHouse is read from the activity when the response arrives, not captured when the
        // request was sent.
        if (activity.isInviteHouse) {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_invite_house_update_success), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_invite_app_update_success), Toast.LENGTH_LONG).show();
        }
    }
}
