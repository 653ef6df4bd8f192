/*
 * Handles taps on the drawer header by opening the sign-in screen for a signed-out user, and does
 * nothing when signed in. If the events table already holds rows, a confirmation dialog comes
 * first. Its OK button goes through SignInDialogClickListener, which starts the same activity with
 * the same extra.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.view.activity.SignInActivity;

class DrawerHeaderClickListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    DrawerHeaderClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!PieBudgetApplication.isSignedIn(fragment.getActivity())) {
            Cursor data = fragment.getActivity().getContentResolver()
                    .query(PieBudgetContentProvider.eventsUri,
                            null, null, null, null);
            // One stored event is enough to bring up the confirmation dialog. An empty result goes
            // straight to sign-in.
            if (data.getCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(fragment.getString(R.string.title_activity_sign_in));
                builder.setMessage(fragment.getString(R.string.title_dialog_sign_in_text));
                builder.setPositiveButton(fragment.getString(R.string.text_ok),
                        new SignInDialogClickListener(this));
                builder.setNegativeButton(fragment.getString(R.string.text_cancel), null);
                builder.show();
            } else {
                Intent signInIntent = new Intent(fragment.getActivity(),
                        SignInActivity.class);
                signInIntent.putExtra("manual_action", true);
                fragment.startActivity(signInIntent);
            }
            // Closed after either branch; neither the dialog nor the activity start reads the
            // cursor.
            data.close();
        }
    }
}
