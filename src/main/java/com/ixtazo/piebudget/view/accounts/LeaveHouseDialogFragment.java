/*
 * Confirmation dialog for leaving a house. onCreate builds the SpiceManager and the progress
 * dialog. onStart starts the manager and hooks LeaveHouseClickListener to the Submit button.
 * LeaveHouseCallback closes the progress dialog, and closes this dialog only on success.
 */
package com.ixtazo.piebudget.view.accounts;

import com.octo.android.robospice.SpiceManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;
import android.widget.Button;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.service.SpiceService;

public class LeaveHouseDialogFragment extends DialogFragment {

    ProgressDialog progressDialog;
    SpiceManager spiceManager;

    public static LeaveHouseDialogFragment newInstance() {
        return new LeaveHouseDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager = new SpiceManager(SpiceService.class);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getText(R.string.text_loading));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        assert getActivity() != null;
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_dialog_leave_house)
                .setMessage(R.string.title_dialog_leave_house_subtitle)
                .setPositiveButton(R.string.text_submit, null)
                .setNegativeButton(R.string.text_cancel, null)
                .create();

        AnalyticsTracker.trackScreen("Leave House Screen");

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());

        // The button exists only once the dialog has been shown, which the base onStart does, so
        // this must follow super.onStart().
        Button positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assert positiveButton != null;
        positiveButton.setOnClickListener(new LeaveHouseClickListener(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with start in onStart, so requests run through the manager only while the fragment
        // is started.
        spiceManager.shouldStop();
    }


}
