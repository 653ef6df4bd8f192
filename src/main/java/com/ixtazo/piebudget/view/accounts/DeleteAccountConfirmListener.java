/*
 * Deletes an account after the user confirms. It reads the account's privacy to label an analytics
 * event, deletes each of the account's transactions that has no other association, deletes the
 * account row, and inserts a delete event carrying the account id and the current user id. It then
 * dismisses the dialog and, on phones, finishes the hosting activity. Nothing is deleted or
 * dismissed if the account row is not found.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Event;

class DeleteAccountConfirmListener implements DialogInterface.OnClickListener {
    final DeleteAccountDialog dialog;

    DeleteAccountConfirmListener(DeleteAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        String[] projection = {"Accounts.privacy"};
        Uri uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + dialog.accountId);
        Cursor cursor = dialog.getActivity().getContentResolver().query(uri, projection, null, null, null);
        assert cursor != null;
        if (cursor.moveToFirst()) {
            // The column is read by its bare name even though the projection qualifies it with the
            // table name.
            int privacy = cursor.getInt(cursor.getColumnIndex("privacy"));
            String type = null;
            // Closed here because the cursor variable is reassigned to the transactions query
            // below.
            cursor.close();
            // 0, 2 and 1 map to the three labels; any other value leaves the label null.
            if (privacy == 0)
                type = "Private Account";
            else if (privacy == 2)
                type = "Shared Account";
            else if (privacy == 1)
                type = "Visible Account";
            AnalyticsTracker.trackEventWithLabel("Delete Account Screen", "Accounts", "Delete", type);
            uri = Uri.parse(PieBudgetContentProvider.accountTransactionsUri + "/" + dialog.accountId);
            String[] projectionCurrentTransactions = {"current_transactions.id"};
            cursor = dialog.getActivity().getContentResolver().query(uri, projectionCurrentTransactions, null, null, null);
            assert cursor != null;
            if (cursor.moveToFirst()) {
                do {
                    String transactionId = cursor.getString(cursor.getColumnIndex("id"));
                    uri = Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri + "/" + transactionId);
                    String[] projection2 = {"Transaction_associations.id"};
                    // One associations query runs per transaction of the account.
                    Cursor cursorTransactionAssociations = dialog.getActivity().getContentResolver().query(uri, projection2, null, null, null);
                    // Delete the transaction only if this account is its sole association
                    if (cursorTransactionAssociations.getCount() == 1) {
                        // For example, a transaction linked to this account and one other has two
                        // associations and is kept.
                        uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transactionId);
                        dialog.getActivity().getContentResolver().delete(uri, null, null);
                    }
                    cursorTransactionAssociations.close();
                } while (cursor.moveToNext());
            }
            cursor.close();
            uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + dialog.accountId);
            dialog.getActivity().getContentResolver().delete(uri, null, null);
            // The capacity of 4 matches the four values put below.
            ContentValues values = new ContentValues(4);
            values.put("action", Event.ACTION_DELETE);
            values.put("type", Event.TYPE_ACCOUNT);
            values.put("type_id", dialog.accountId);
            values.put("user_id", AppPreferences.getUserId(dialog.getActivity()));
            dialog.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, values);
            dialog.dismiss();
            // On tablets the activity stays open, and only the dialog goes away.
            if (!PieBudgetApplication.isTablet(dialog.getActivity()))
                dialog.getActivity().finish();
        }
    }
}
