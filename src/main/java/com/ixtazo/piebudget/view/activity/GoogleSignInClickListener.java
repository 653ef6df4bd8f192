package com.ixtazo.piebudget.view.activity;

import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

class GoogleSignInClickListener implements View.OnClickListener {

    SignInActivity activity;

    GoogleSignInClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        // Any code other than SUCCESS shows the returned dialog instead of signing in.
        if (result != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(result, activity, 0).show();
        } else {

            // connect first if the client is not connected yet, otherwise sign in right away
            if (!activity.googleApiClient.isConnecting()) {
                // The flag is set before connecting, so the pending sign-in is recorded before any
                // connection callback can run.
                activity.signInRequested = true;
                activity.googleApiClient.connect();
            } else {
                activity.startSignInTask();
            }
        }
    }
}
