package com.ixtazo.piebudget.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.service.RegistrationIntentService;

/**
 * Checks email and password, then starts registration with them.
 */
class EmailSignInClickListener implements View.OnClickListener {

    SignInActivity activity;

    EmailSignInClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Java assertions do nothing unless enabled, so these lines are not runtime checks.
        assert (activity.emailField.getText() != null);
        assert (activity.passwordField.getText() != null);
        assert (activity.getApplicationContext() != null);

        String email = activity.emailField.getText().toString().trim();
        // The password is trimmed before both the length check and sending, so "  abc  " counts as
        // 3 characters and is rejected.
        String password = activity.passwordField.getText().toString().trim();
        Animation shakeAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.shake_animation);

        assert (shakeAnimation != null);

        boolean isPasswordValid = true;

        if (password.length() < 6) {
            isPasswordValid = false;
            activity.passwordField.startAnimation(shakeAnimation);
            activity.passwordField.setError(activity.getResources().getText(R.string.toast_password_length_short));
        }

        // Both fields are checked before deciding, so both shake at once when both are invalid.
        boolean isEmailAndPasswordValid = isPasswordValid & activity.emailField.testValidity();

        if (!activity.emailField.testValidity()) {
            activity.emailField.startAnimation(shakeAnimation);
        }

        if (isEmailAndPasswordValid) {

            // track user action
            AnalyticsTracker.trackEvent("Sign In Screen", "UX", "Sign In With Email");

            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.text_loading));
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();

            // register with email and password
            Intent intent = new Intent(activity, RegistrationIntentService.class);
            // No sign_in_service extra is set here, which makes SignInCompleteReceiver use the
            // email and password path.
            intent.putExtra("email", email);
            intent.putExtra("password", password);
            activity.startService(intent);
        }
    }
}
