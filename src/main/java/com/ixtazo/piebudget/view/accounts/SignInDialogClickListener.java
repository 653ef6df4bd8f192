/*
 * Positive button of the sign-in prompt from DrawerHeaderClickListener. It opens SignInActivity
 * from the drawer fragment with "manual_action" set to true, just as the header listener does when
 * no prompt is needed.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixtazo.piebudget.view.activity.SignInActivity;

class SignInDialogClickListener implements DialogInterface.OnClickListener {

    final DrawerHeaderClickListener headerClickListener;

    SignInDialogClickListener(DrawerHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent signInIntent = new Intent(headerClickListener.fragment.getActivity(),
                SignInActivity.class);
        signInIntent.putExtra("manual_action", true);
        headerClickListener.fragment.startActivity(signInIntent);
    }
}
