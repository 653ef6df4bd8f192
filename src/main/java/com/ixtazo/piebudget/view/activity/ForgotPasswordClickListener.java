package com.ixtazo.piebudget.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.ApiClient;

/**
 * Opens the password-reset page through ACTION_VIEW.
 */
class ForgotPasswordClickListener implements View.OnClickListener {

    SignInActivity activity;

    ForgotPasswordClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // track user action
        AnalyticsTracker.trackEvent("Sign In Screen", "UX", "Forgot Password");

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiClient.forgotPasswordUrl));
        // Sign-in is not finished, so it stays on the back stack behind the opened page.
        activity.startActivity(browserIntent);
    }
}
