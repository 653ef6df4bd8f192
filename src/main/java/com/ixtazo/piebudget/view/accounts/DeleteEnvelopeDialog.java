package com.ixtazo.piebudget.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;

/**
 * A fragment used to confirm the deletion of envelopes.
 *
 */
public class DeleteEnvelopeDialog extends DialogFragment {

	/**
	 * The id of the envelope to delete.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	String envelopeId;

	/**
	 * Creates a new dialog instance to delete the specified envelope.
	 *
	 * @param envelopeId the id of the envelope to delete
	 * @return a new dialog
     */
	public static DeleteEnvelopeDialog newInstance(String envelopeId) {
		// The id goes into the arguments so it survives recreation of the dialog fragment.
		DeleteEnvelopeDialog dialogFragment = new DeleteEnvelopeDialog();
		Bundle args = new Bundle();
		args.putString("id", envelopeId);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments envelopeId stays null; newInstance always supplies them.
		if (getArguments() != null) {
			envelopeId = getArguments().getString("id");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		assert getActivity() != null;

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.title_dialog_delete_envelope))
				.setPositiveButton(R.string.text_submit, new DeleteEnvelopeConfirmListener(this))
				.setNegativeButton(R.string.text_cancel, new DeleteEnvelopeCancelListener(this)).create();

		// Tracked each time the dialog is built, including after recreation.
		AnalyticsTracker.trackScreen("Delete Envelope Screen");

		// A tap outside does not close the dialog; the buttons do.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
