package com.ixtazo.piebudget.view.activity;

import android.widget.Toast;

import com.ixtazo.piebudget.R;

/**
 * Reports the server verification result of a subscription. It only shows a toast; nothing is
 * stored on either outcome.
 */
class SubscriptionCallback implements com.c.a.a.f.a.c<String> {

    final MainActivity activity;

    SubscriptionCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.c.a.a.d.a.e exception) {
        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_iab_error_purchase_server), Toast.LENGTH_LONG).show();
    }

    @Override
    public void a(String s) {
        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_iab_success_subscription), Toast.LENGTH_LONG).show();
    }
}
