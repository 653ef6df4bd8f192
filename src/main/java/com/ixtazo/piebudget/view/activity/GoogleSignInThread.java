package com.ixtazo.piebudget.view.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.plus.Plus;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.service.RegistrationIntentService;

import java.io.IOException;

/**
 * Fetches the Google token off the main thread, since GoogleAuthUtil.getToken blocks and must not
 * be called from the UI thread.
 */
class GoogleSignInThread extends Thread {

    SignInActivity activity;

    // A toast needs the main thread, which this thread is not.
    private final Runnable showError = new Runnable() {
        @Override
        public void run() {
            activity.progressDialog.dismiss();
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_in_error), Toast.LENGTH_LONG).show();
        }
    };

    GoogleSignInThread(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        try {
            String accessToken = GoogleAuthUtil.getToken(activity, Plus.AccountApi.getAccountName(activity.googleApiClient), "oauth2:profile email");

            // track user action
            AnalyticsTracker.trackEvent("Sign In Screen", "UX", "Sign In With Google+");

            // register with the access token
            Intent intent = new Intent(activity, RegistrationIntentService.class);
            intent.putExtra("access_token", accessToken);
            // The sign_in_service extra makes SignInCompleteReceiver take the token path instead
            // of email and password.
            intent.putExtra("sign_in_service", "google");
            activity.startService(intent);
        } catch (IOException e) {
            activity.runOnUiThread(showError);
            Log.e(SignInActivity.TAG, "Could not sign in user with Google+.", e);
        } catch (UserRecoverableAuthException userRecoverableException) {
            // the user has to resolve this through the intent the exception provides
            activity.startActivityForResult(userRecoverableException.getIntent(), 3000);
        } catch (GoogleAuthException e) {
            activity.runOnUiThread(showError);
            Log.e(SignInActivity.TAG, "Could not sign in user with Google+.", e);
        } catch (Exception e) {
            activity.runOnUiThread(showError);
            Log.e(SignInActivity.TAG, "Could not sign in user with Google+.", e);
            throw new RuntimeException(e);
        }
    }
}
