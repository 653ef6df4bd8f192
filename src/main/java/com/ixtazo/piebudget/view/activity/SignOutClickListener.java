/*
 * Handles the sign-out dialog button by logging an analytics event and then handing all sign-out
 * work to the activity's signOut method.
 */
package com.ixtazo.piebudget.view.activity;

import android.content.DialogInterface;

import com.ixtazo.piebudget.helper.AnalyticsTracker;

class SignOutClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    SignOutClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.trackEvent("Main Screen", "UX", "Sign Out");

        activity.signOut();
    }
}
