package com.ixtazo.piebudget.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;

/**
 * A fragment used to confirm the deletion of transactions.
 *
 */
public class DeleteTransactionDialog extends DialogFragment {

	/**
	 * The id of the transaction to delete.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	String transactionId;

	/**
	 * Creates a new dialog fragment to delete the specified transaction.
	 *
	 * @param transactionId the id of the transaction to be deleted
	 * @return a new dialog fragment
     */
	public static DeleteTransactionDialog newInstance(String transactionId) {
		// The id goes into the arguments so it survives recreation of the dialog fragment.
		DeleteTransactionDialog dialogFragment = new DeleteTransactionDialog();
		Bundle args = new Bundle();
		args.putString("id", transactionId);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments transactionId stays null; newInstance always supplies them.
		if (getArguments() != null) {
			transactionId = getArguments().getString("id");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		assert getActivity() != null;

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.title_dialog_delete_transaction))
				.setPositiveButton(R.string.text_submit, new DeleteTransactionConfirmListener(this))
				.setNegativeButton(R.string.text_cancel, new DeleteTransactionCancelListener(this)).create();

		// Tracked each time the dialog is built, including after recreation.
		AnalyticsTracker.trackScreen("Delete Transaction Screen");

		// A tap outside does not close the dialog; the buttons do.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
