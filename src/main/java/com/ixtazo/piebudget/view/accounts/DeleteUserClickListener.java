/*
 * Handles the confirm button of the delete-account dialog: it logs an analytics event, reads the
 * stored user id and auth token, shows the fragment's progress dialog and passes a
 * DeleteUserRequest to the fragment's SpiceManager, with DeleteUserRequestListener receiving the
 * result.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.request.DeleteUserRequest;

class DeleteUserClickListener implements View.OnClickListener {

    final DeleteUserDialogFragment dialogFragment;

    DeleteUserClickListener(DeleteUserDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View v) {

        AnalyticsTracker.trackEvent("Delete User Screen", "User", "Delete User Account");

        String userId, authToken;

        userId = AppPreferences.getUserId(dialogFragment.getActivity());
        authToken = AppPreferences.getAuthToken(dialogFragment.getActivity());

        // Shown before the request is handed off. Both callbacks in DeleteUserRequestListener dismiss
        // it again.
        dialogFragment.progressDialog.show();

        // Runs under the request key "delete_user". The listener gets the same fragment, so it can
        // close both the progress dialog and the dialog itself.
        dialogFragment.spiceManager.execute(new DeleteUserRequest( userId, authToken), "delete_user", -1L, new DeleteUserRequestListener(dialogFragment));
    }
}
