package com.ixtazo.piebudget.view.accounts;

import android.content.DialogInterface;

/**
 * OnClickListener for the transaction delete dialog cancel button.
 */
class DeleteTransactionCancelListener implements DialogInterface.OnClickListener {

    final DeleteTransactionDialog dialog;

    /**
     * Creates a new OnClick listener and stores the provided dialog fragment.
     *
     * @param dialog the dialog to store
     */
    DeleteTransactionCancelListener(DeleteTransactionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // this.dialog is the fragment, and the parameter of the same name is the AlertDialog.
        // Dismissing the fragment also removes it from its manager.
        this.dialog.dismiss();
    }
}
