/*
 * Handles the filter dialog's submit button. It reads the id of each spinner's selected row,
 * passes both ids to the dialog's listener, then dismisses the dialog.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.view.View;

class SubmitClickListener implements View.OnClickListener{
    final FilterSearchResultsDialog owner;

    SubmitClickListener(FilterSearchResultsDialog parent){
        owner = parent;
    }

    @Override
    public void onClick(View view) {
        String accountId;
        String envelopeId;

        Cursor accountCursor = owner.accountAdapter.getCursor();
        Cursor envelopeCursor = owner.envelopeAdapter.getCursor();

        // Spinner positions index the merged cursors directly, so position 0 is the "all" row and
        // yields a null id.
        accountCursor.moveToPosition(owner.accountSpinner.getSelectedItemPosition());
        envelopeCursor.moveToPosition(owner.envelopeSpinner.getSelectedItemPosition());

        accountId = accountCursor.getString(accountCursor.getColumnIndex("id"));
        envelopeId = envelopeCursor.getString(envelopeCursor.getColumnIndex("id"));

        owner.listener.onFilterSubmitted(accountId, envelopeId);
        owner.dismiss();
    }
}
