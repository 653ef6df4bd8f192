package com.ixtazo.piebudget.view.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Event;

/**
 * Advances the setup pager, or on the last page finishes setup and opens the main screen.
 */
class NextPageOrFinishClickListener implements View.OnClickListener {

    SetupActivity activity;

    NextPageOrFinishClickListener(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        int currentPage = activity.viewPager.getCurrentItem();

        // if user is in the last page
        if (currentPage == (activity.adapter.getCount() - 1)) {

            long elapsedTime = System.currentTimeMillis() - activity.startTime;

            // Skips zero or negative durations, which occur if the system clock was set back
            // during setup.
            if (elapsedTime > 0) {
                AnalyticsTracker.trackTiming("Setup Screen", "User", "Finish Setup", elapsedTime);
            }

            // mark setup as done in AppPreferences
            AppPreferences.setSetUp(activity.getApplicationContext(), true);

            // set the 'is_set_up' field in database
            Uri uri = Uri.parse(PieBudgetContentProvider.usersUri + "/" + AppPreferences.getUserId(activity.getApplicationContext()));
            ContentValues values = new ContentValues(1);
            values.put("is_set_up", true);
            activity.getContentResolver().update(uri, values, null, null);

            // record the completed setup as an event
            ContentValues eventValues = new ContentValues(4);
            eventValues.put("action", Event.ACTION_UPDATE);
            eventValues.put("type", Event.TYPE_USER);
            // The setup event refers to the user itself, so type_id and user_id hold the same id.
            eventValues.put("type_id", AppPreferences.getUserId(activity.getApplicationContext()));
            eventValues.put("user_id", AppPreferences.getUserId(activity.getApplicationContext()));
            activity.getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValues);

            // start main activity
            Intent intent = new Intent(activity, MainActivity.class);
            // An existing MainActivity in the task is brought forward with everything above it
            // cleared; finish() keeps Back from returning to setup.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else {

            activity.viewPager.setCurrentItem(currentPage + 1, true);
        }
    }
}
