/*
 * Reports the server's answer to a VerifySubscriptionRequest sent from InventoryListener or
 * PurchaseFinishedListener with a long toast. The returned string is not read, and no progress
 * dialog is involved, unlike the invite and sign-in callbacks.
 */
package com.ixtazo.piebudget.view.activity;

import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import android.widget.Toast;

import com.ixtazo.piebudget.R;

class SubscriptionCallback implements RequestListener<String> {

    final MainActivity activity;

    SubscriptionCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException exception) {
        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_iab_error_purchase_server), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestSuccess(String s) {
        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_iab_success_subscription), Toast.LENGTH_LONG).show();
    }
}
