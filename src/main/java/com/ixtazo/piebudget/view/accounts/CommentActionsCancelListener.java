package com.ixtazo.piebudget.view.accounts;

import android.content.DialogInterface;

/**
 * Dismisses through the fragment so its state stays in step with the dialog.
 */
class CommentActionsCancelListener implements DialogInterface.OnClickListener {

    final CommentActionsDialogFragment dialog;

    /** Creates a new instance of {@link CommentActionsCancelListener}
     *
     * @param dialog Parent {@link CommentActionsDialogFragment}
     */
    CommentActionsCancelListener(CommentActionsDialogFragment dialog) {
        this.dialog = dialog;
    }

    /** Handles click on current dialogs cancel button
     *
     * @param dialogInterface Associated dialog interface
     * @param i Clicked item index
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }

}
