/*
 * Asks the user to confirm deleting an account. The submit button runs
 * DeleteAccountConfirmListener, which reads accountId from this fragment, and the cancel button
 * dismisses it through CancelClickListener.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;

public class DeleteAccountDialog extends DialogFragment {
    /**
     * Read from the arguments in onCreate and appended to content URIs by
     * DeleteAccountConfirmListener.
     */
    String accountId;

    public static DeleteAccountDialog newInstance(String accountId) {
        DeleteAccountDialog fragment = new DeleteAccountDialog();
        Bundle bundle = new Bundle();
        bundle.putString("id", accountId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountId = getArguments().getString("id");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        assert getActivity() != null;
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.title_dialog_delete_account)).setPositiveButton(R.string.text_submit, new DeleteAccountConfirmListener(this)).setNegativeButton(R.string.text_cancel, new CancelClickListener(this)).create();
        AnalyticsTracker.trackScreen("Delete Account Screen");
        // Touches outside the dialog do not dismiss it; the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
