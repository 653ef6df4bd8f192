package com.ixtazo.piebudget.view.activity;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ixtazo.piebudget.R;

/**
 * Asks for confirmation before continuing without an account.
 */
class SkipSignInClickListener implements View.OnClickListener {

    SignInActivity activity;

    SkipSignInClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_dialog_skip_sign_in));
        builder.setMessage(activity.getString(R.string.title_dialog_skip_sign_in_text));
        builder.setPositiveButton(activity.getString(R.string.text_ok), new SkipSignInConfirmListener(SkipSignInClickListener.this));
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(activity.getString(R.string.text_cancel), null);
        builder.show();
    }
}
