/*
 * Validates the sign-up form when its button is pressed. Each invalid field is shaken, and the
 * password fields also get an error text. Only a fully valid form leads to a progress dialog and a
 * SignUpRequest, and SignUpCallback then handles the response.
 */
package com.ixtazo.piebudget.view.activity;

import android.app.ProgressDialog;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.request.SignUpRequest;

class SignUpClickListener implements View.OnClickListener {

    final SignUpActivity activity;

    SignUpClickListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        assert activity.getApplicationContext() != null;
        assert activity.emailField.getText() != null;
        assert activity.firstNameField.getText() != null;
        assert activity.lastNameField.getText() != null;
        assert activity.passwordField.getText() != null;
        assert activity.retypedPasswordField.getText() != null;

        String email = activity.emailField.getText().toString();
        String firstName = activity.firstNameField.getText().toString();
        String lastName = activity.lastNameField.getText().toString();
        String password = activity.passwordField.getText().toString();
        String retypePassword = activity.retypedPasswordField.getText().toString();

        Animation shakeAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.shake_animation);
        assert shakeAnimation != null;

        // Length is measured after trim, so "  abcde  " fails with 5 characters, while the
        // untrimmed password is what gets encoded and sent.
        boolean valid = password.trim().length() >= 6;
        if (password.trim().length() < 6) {
            activity.passwordField.startAnimation(shakeAnimation);
            activity.passwordField.setError(activity.getResources().getText(R.string.toast_password_length_short));
        }

        // &= on booleans does not short-circuit, and each check has its own if, so every invalid
        // field is marked in one pass instead of stopping at the first.
        valid &= password.equals(retypePassword);
        if (!password.equals(retypePassword)) {
            activity.retypedPasswordField.startAnimation(shakeAnimation);
            activity.retypedPasswordField.setError(activity.getResources().getText(R.string.toast_password_retype));
        }

        // testValidity runs again in the following if: once to update valid and once to decide
        // whether to shake.
        valid &= activity.emailField.testValidity();
        if (!activity.emailField.testValidity()) {
            activity.emailField.startAnimation(shakeAnimation);
        }

        valid &= activity.firstNameField.testValidity();
        if (!activity.firstNameField.testValidity()) {
            activity.firstNameField.startAnimation(shakeAnimation);
        }

        valid &= activity.lastNameField.testValidity();

        if (!activity.lastNameField.testValidity()) {
            activity.lastNameField.startAnimation(shakeAnimation);
        }

        if (valid) {
            AnalyticsTracker.trackEvent("Sign Up Screen", "UX", "Sign Up With Email");

            // Unlike the invite dialogs, this one is not made non-cancelable. SignUpCallback
            // dismisses it when the request ends.
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.text_loading));
            activity.progressDialog.show();

            User user = new User();
            user.setEmail(email);
            user.setFirstName(firstName);
            user.setLastName(lastName);
            // The password is Base64 encoded with NO_WRAP, so no line breaks enter the value.
            // getBytes() uses the platform default charset.
            user.setPassword(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));

            activity.spiceManager.execute(new SignUpRequest(user), "sign_up", -1L, new SignUpCallback(activity));
        }
    }
}
