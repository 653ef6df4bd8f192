package com.ixtazo.piebudget.view.activity;

import android.widget.Toast;

import com.ixtazo.piebudget.R;

/**
 * Handles the sign-up token request; the progress dialog is dismissed on both outcomes.
 */
class SignUpCallback implements com.c.a.a.f.a.a_2<String> {

    final SignUpActivity activity;

    SignUpCallback(final SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        // do nothing
    }

    @Override
    public void a(com.c.a.a.d.a.e exception) {
        assert activity.getApplicationContext() != null;

        activity.progressDialog.dismiss();

        // Only a cause of type org.b.d.a.b whose a() equals CONFLICT gets its own message; all
        // other failures share the generic one.
        if (exception.getCause() instanceof org.b.d.a.b &&
                ((org.b.d.a.b) exception.getCause()).a().equals(org.b.b.a_2.CONFLICT)) {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_up_error_conflict), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_up_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void a(String token) {
        assert this.activity.getApplicationContext() != null;

        activity.progressDialog.dismiss();

        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_up_success), Toast.LENGTH_LONG).show();
        // The token is not stored here; the screen just closes.
        activity.finish();
    }
}
