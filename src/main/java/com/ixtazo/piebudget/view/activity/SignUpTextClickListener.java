/*
 * A click handler that holds its SignInActivity and uses it both as the Intent's context and to
 * start SignUpActivity.
 */
package com.ixtazo.piebudget.view.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens sign-up above sign-in; this activity is not finished, so Back returns here.
 */
class SignUpTextClickListener implements View.OnClickListener {

    SignInActivity activity;

    SignUpTextClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An explicit intent naming SignUpActivity with no extras, so nothing from the sign-in
        // form is carried over.
        Intent intent = new Intent(activity, SignUpActivity.class);
        activity.startActivity(intent);
    }
}
