/*
 * Handles the dialog button that accepts a house invite. When nobody is signed in, it opens
 * SignInActivity with the invite id in the "invitation_id" extra. Otherwise it shows a blocking
 * progress dialog and sends an UpdateInviteRequest of type "house", and InviteCallback later
 * closes the dialog and shows the outcome.
 */
package com.ixtazo.piebudget.view.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Invite;
import com.ixtazo.piebudget.request.UpdateInviteRequest;

class HouseInviteClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final String inviteId;

    HouseInviteClickListener(MainActivity activity, String inviteId) {
        this.activity = activity;
        this.inviteId = inviteId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!PieBudgetApplication.isSignedIn(activity.getApplicationContext())) {
            Intent intent = new Intent(activity, SignInActivity.class);
            intent.putExtra("invitation_id", inviteId);
            activity.startActivity(intent);
        } else {
            Invite invite = new Invite();
            invite.setId(inviteId);
            invite.setType("house");

            // This goes into activity.progressDialog so that InviteCallback can dismiss it from
            // either callback. Because it is not cancelable, the user cannot close it before the
            // request finishes.
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.text_loading));
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();
            activity.spiceManager.execute(new UpdateInviteRequest(invite, AppPreferences.getAuthToken(activity.getApplicationContext())), "invite", -1L, new InviteCallback(activity));
        }
    }
}
