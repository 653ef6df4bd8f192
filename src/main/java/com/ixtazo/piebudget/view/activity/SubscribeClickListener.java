/*
 * Handles the subscribe dialog button: it logs an analytics event and opens the activity's
 * subscription dialog, the same one InventoryListener shows when shouldSubscribe is set.
 */
package com.ixtazo.piebudget.view.activity;

import android.content.DialogInterface;

import com.ixtazo.piebudget.helper.AnalyticsTracker;

class SubscribeClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    SubscribeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.trackEvent("Main Screen", "UX", "Subscribe");

        activity.showSubscriptionsDialog();
    }
}
