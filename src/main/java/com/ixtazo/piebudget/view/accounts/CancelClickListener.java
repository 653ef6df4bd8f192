/*
 * Dismisses the delete-account dialog when its cancel button is pressed, ignoring the interface
 * and button arguments.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final DeleteAccountDialog dialog;

    CancelClickListener(DeleteAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        dialog.dismiss();
    }
}
