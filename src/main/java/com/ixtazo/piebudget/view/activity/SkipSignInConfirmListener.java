package com.ixtazo.piebudget.view.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;

import java.util.UUID;

/**
 * Creates a local-only user after the skip is confirmed.
 */
class SkipSignInConfirmListener implements DialogInterface.OnClickListener {

    SkipSignInClickListener parentListener;

    SkipSignInConfirmListener(SkipSignInClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // track user action
        AnalyticsTracker.trackEvent("Sign In Screen", "UX", "Skip Sign In");

        // generate a random uuid to be used as user id
        String userId = UUID.randomUUID().toString();

        // insert user in local database
        ContentValues userValues = new ContentValues(1);
        userValues.put("id", userId);
        // The user row is inserted before the id is stored in preferences, so the stored id always
        // refers to an existing row.
        parentListener.activity.getContentResolver().insert(PieBudgetContentProvider.usersUri, userValues);

        // save user id in AppPreferences
        AppPreferences.setUserId(parentListener.activity.getApplicationContext(), userId);

        // mark first run as done in AppPreferences
        AppPreferences.setFirstRun(parentListener.activity.getApplicationContext(), false);

        // start setup activity
        Intent intent = new Intent(parentListener.activity, SetupActivity.class);
        parentListener.activity.startActivity(intent);
        // Finishing sign-in keeps Back from returning to it after setup starts.
        parentListener.activity.finish();
    }
}
