package com.ixtazo.piebudget.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.service.RegistrationIntentService;

import java.util.Collections;

/**
 * Facebook login result handler; it starts token registration when the email branch is not taken.
 */
class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    SignInActivity activity;

    FacebookLoginCallback(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {

        // ask again for the email permission if it was not granted
        if (loginResult.getRecentlyDeniedPermissions().contains("email")) {
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("email"));
        } else {
            String accessToken = loginResult.getAccessToken().getToken();

            // track user action
            AnalyticsTracker.trackEvent("Sign In Screen", "UX", "Sign In With Facebook");

            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.text_loading));
            // Not cancelable, so the dialog cannot be dismissed while registration is running.
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();

            // register with the access token
            Intent intent = new Intent(activity, RegistrationIntentService.class);
            intent.putExtra("access_token", accessToken);
            // The sign_in_service extra makes SignInCompleteReceiver send the token rather than
            // email and password.
            intent.putExtra("sign_in_service", "facebook");
            activity.startService(intent);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException exception) {

    }
}
