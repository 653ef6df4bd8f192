package com.ixtazo.piebudget.view.activity;

import android.view.View;

import com.facebook.login.LoginManager;

import java.util.Arrays;

class FacebookSignInClickListener implements View.OnClickListener {

    SignInActivity activity;

    FacebookSignInClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Requests public_profile and email together in a single login.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }
}
