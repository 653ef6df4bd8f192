package com.ixtazo.piebudget.view.accounts;

import android.content.DialogInterface;

/**
 * OnClick listener for the dialog cancel button.
 */
class DeleteEnvelopeCancelListener implements DialogInterface.OnClickListener {

    final DeleteEnvelopeDialog dialog;

    /**
     * Creates a new OnClick listener and stores the provided dialog fragment.
     *
     * @param dialog the dialog to store
     */
    DeleteEnvelopeCancelListener(DeleteEnvelopeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // this.dialog is the fragment, and the parameter of the same name is the AlertDialog.
        // Dismissing the fragment also removes it from its manager.
        this.dialog.dismiss();
    }
}
