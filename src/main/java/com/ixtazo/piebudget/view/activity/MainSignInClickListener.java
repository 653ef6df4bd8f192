/*
 * Opens SignInActivity from a dialog button with the boolean extra "manual_action" set to true.
 * The intent is built on the application context.
 */
package com.ixtazo.piebudget.view.activity;

import android.content.DialogInterface;
import android.content.Intent;

class MainSignInClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainSignInClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity.getApplicationContext(), SignInActivity.class);
        intent.putExtra("manual_action", true);
        activity.startActivity(intent);
    }
}
