/*
 * Handles the rate-app button. It logs an analytics event and opens the app's store listing
 * through an ACTION_VIEW intent on a market URI. Once startActivity has returned, it records in
 * preferences that the user has rated, so a launch that throws skips that flag.
 */
package com.ixtazo.piebudget.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;

class RateAppClickListener implements View.OnClickListener {

    final MainActivity activity;

    RateAppClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.trackEvent("Main Screen", "UX", "Rate App");

        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
        rateAppIntent.setData(Uri.parse("market://details?id=com.ixtazo.piebudget"));
        activity.startActivity(rateAppIntent);

        AppPreferences.setRate(activity.getApplicationContext(), true);
    }
}
