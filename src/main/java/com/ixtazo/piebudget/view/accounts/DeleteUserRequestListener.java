/*
 * Receives the outcome of the delete-user request for DeleteUserDialogFragment. Both paths close
 * the fragment's progress dialog and show a toast; only success closes the dialog and signs the
 * user out.
 */
package com.ixtazo.piebudget.view.accounts;

import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.view.activity.MainActivity;

class DeleteUserRequestListener implements RequestListener<Void> {

    final DeleteUserDialogFragment dialogFragment;
    DeleteUserRequestListener(DeleteUserDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        assert dialogFragment.getActivity() != null;
        // Progress is dismissed before the error toast, and the dialog stays open so the user can
        // retry.
        dialogFragment.progressDialog.dismiss();

        Toast.makeText(dialogFragment.getActivity(), dialogFragment.getText(R.string.toast_delete_user_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestSuccess(Void apiStatus) {

        assert dialogFragment.getActivity() != null;
        dialogFragment.progressDialog.dismiss();

        Toast.makeText(dialogFragment.getActivity(), dialogFragment.getText(R.string.toast_delete_user_success), Toast.LENGTH_LONG).show();
        // The fragment is dismissed before the sign-out call. The host activity must be a
        // MainActivity, or the cast below fails.
        dialogFragment.dismiss();
        ((MainActivity) dialogFragment.getActivity()).signOutUser();
    }
}
