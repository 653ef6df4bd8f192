/*
 * Shows a confirmation dialog for deleting the signed-in user's account. It owns the SpiceManager
 * and ProgressDialog that DeleteUserClickListener and DeleteUserRequestListener reach through
 * package-private fields. onCreate builds both objects, and onCreateDialog builds an AlertDialog
 * whose buttons have no handlers. onStart starts the SpiceManager and wires the confirm button,
 * and onStop asks the SpiceManager to stop.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;
import android.widget.Button;

import com.octo.android.robospice.SpiceManager;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.service.SpiceService;

public class DeleteUserDialogFragment extends DialogFragment {

    /**
     * Tied to the fragment's started state: started in onStart and told to stop in onStop.
     */
    SpiceManager spiceManager;
    ProgressDialog progressDialog;

    public static DeleteUserDialogFragment newInstance() {
        return new DeleteUserDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        spiceManager = new SpiceManager(SpiceService.class);
        // Built up front so DeleteUserClickListener can show it and DeleteUserRequestListener can
        // dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getText(R.string.text_loading));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        assert getActivity() != null;

        // Setup the dialog
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_dialog_delete_user)
                .setMessage(R.string.title_dialog_delete_user_text)
                .setPositiveButton(R.string.text_submit, null)
                .setNegativeButton(R.string.text_cancel, null)
                .create();

        AnalyticsTracker.trackScreen("Delete User Screen");
        // Touches outside the window no longer cancel the dialog. The back key and the cancel
        // button still close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        spiceManager.start(getActivity());

        // super.onStart() has already shown the dialog, so its buttons exist here. Before that,
        // getButton could return null.
        AlertDialog dialog = (AlertDialog) getDialog();
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

        assert positiveButton != null;
        // Replacing the button's own click listener skips the AlertDialog's automatic dismiss. The
        // dialog therefore stays open while the request runs, and only DeleteUserRequestListener
        // closes it, on success.
        positiveButton.setOnClickListener(new DeleteUserClickListener(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }
}
