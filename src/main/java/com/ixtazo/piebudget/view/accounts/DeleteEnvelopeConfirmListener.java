/*
 * Deletes an envelope after the user confirms, along with the transactions that belong to it
 * alone. It reads the envelope's currency, parent type and savings flag, then deletes each of its
 * transactions whose only association is this envelope, deletes the envelope and records a delete
 * event. If the envelope held the savings flag, that flag moves to another envelope of the same
 * currency in the house or personal list. It then closes the dialog, and on phones the hosting
 * activity as well. An envelope that is not found changes nothing.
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

/**
 * OnClick Listener for the envelope deletion confirmation.
 */
class DeleteEnvelopeConfirmListener implements DialogInterface.OnClickListener {

    final DeleteEnvelopeDialog dialog;

    /**
     * Creates a new OnClick listener and stores the provided dialog fragment.
     *
     * @param dialog the dialog to store
     */
    DeleteEnvelopeConfirmListener(DeleteEnvelopeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // These fields are read before anything is deleted, because the savings handover after the
        // delete still needs them.
        final String[] envelopeProjection = new String[]{
                "Envelopes.currency",
                "Envelopes.parent_type",
                "Envelopes.is_savings"
        };

        Uri uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + this.dialog.envelopeId);
        final Cursor envelopeCursor = this.dialog.getActivity().getContentResolver()
                .query(uri, envelopeProjection, null, null, null);
        assert envelopeCursor != null;

        // Only the first row of the envelope query is used.
        if (envelopeCursor.moveToFirst()) {
            final String currency = envelopeCursor
                    .getString(envelopeCursor.getColumnIndex("currency"));
            final String type = envelopeCursor
                    .getString(envelopeCursor.getColumnIndex("parent_type"));
            final boolean isSavings = envelopeCursor
                    .getInt(envelopeCursor.getColumnIndex("is_savings")) == 1;

            envelopeCursor.close();

            // The label stays null for a parent type other than "house" or "user", and the event
            // is still tracked.
            String eventLabel = null;
            if (type.equals("house")) {
                eventLabel = "House Envelope";
            } else if (type.equals("user")) {
                eventLabel = "Personal Envelope";
            }
            AnalyticsTracker.trackEventWithLabel("Delete Envelope Screen", "Envelopes",
                    "Delete", eventLabel);

            // Delete transactions
            final Uri transactionsUri = Uri.parse(PieBudgetContentProvider.envelopeTransactionsUri
                    + "/" + this.dialog.envelopeId);

            final String[] projection = new String[] { "current_transactions.id" };

            final Cursor transactionsCursor = this.dialog.getActivity()
                    .getContentResolver().query(transactionsUri, projection, null, null, null);
            assert transactionsCursor != null;

            if (transactionsCursor.moveToFirst()) {
                do {
                    String tmpTransaction = transactionsCursor.getString(transactionsCursor
                            .getColumnIndex("id"));

                    // First check the number of associations attached to the transaction
                    Uri allAssociationsUri = Uri.parse(
                            PieBudgetContentProvider.transactionAssociationsTransactionUri
                                    + "/" + tmpTransaction);

                    final String[] allAssociationsProjection = new String[] {
                            "Transaction_associations.envelope_id",
                            "Transaction_associations.id"};
                    final Cursor allAssociationsCursor = this.dialog.getActivity().getContentResolver()
                            .query(allAssociationsUri, allAssociationsProjection, null, null, null);

                    // A transaction with exactly one association is deleted. One split over
                    // several envelopes, for example with two associations, is kept, so the other
                    // envelopes keep their share.
                    if (allAssociationsCursor.getCount() == 1) {
                        // Only this envelope is associated with the transaction
                        Uri deleteTransactionsUri = Uri.parse(
                                PieBudgetContentProvider.transactionsUri
                                + "/" + tmpTransaction);
                        this.dialog.getActivity().getContentResolver().delete(deleteTransactionsUri, null, null);
                    }
                    // The association cursor is closed on every pass, whether or not the
                    // transaction was deleted.
                    allAssociationsCursor.close();
                } while (transactionsCursor.moveToNext());
            }
            transactionsCursor.close();

            // Delete envelope
            uri = Uri.parse(PieBudgetContentProvider.envelopesUri
                    + "/" + this.dialog.envelopeId);
            // The envelope is deleted only after its own transactions, and before the savings
            // lookup below runs.
            this.dialog.getActivity().getContentResolver().delete(uri, null, null);

            // Each change is recorded as an event row that holds the action, the type, the
            // affected id and the current user id.
            ContentValues values = new ContentValues(4);
            values.put("action", Event.ACTION_DELETE);
            values.put("type", Event.TYPE_ENVELOPE);
            values.put("type_id", this.dialog.envelopeId);
            values.put("user_id", AppPreferences.getUserId(this.dialog.getActivity()));
            this.dialog.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, values);

            // Only a deleted savings envelope triggers the handover; for any other envelope the
            // work ends after the event.
            if (isSavings) {
                // Mark another envelope in the same currency as savings
                final Uri savingsUri;

                // Any parent type other than "house" picks from the personal envelope list.
                if (type.equals("house")) {
                    savingsUri = PieBudgetContentProvider.houseEnvelopesUri;
                } else {
                    savingsUri = PieBudgetContentProvider.userEnvelopesUri;
                }

                final String selection = "Envelopes.currency=?";

                final Cursor savingsCursor = this.dialog.getActivity().getContentResolver()
                        .query(savingsUri, null, selection, new String[]{currency}, null);
                assert savingsCursor != null;

                // The first envelope returned in the same currency takes the savings flag. If none
                // is returned, no envelope is flagged.
                if (savingsCursor.moveToFirst()) {
                    final String savingsId = savingsCursor.getString(savingsCursor
                            .getColumnIndex("id"));

                    final Uri updateUri = Uri.parse(
                            PieBudgetContentProvider.envelopesUri + "/" + savingsId);

                    ContentValues updateValues = new ContentValues(2);
                    // The new savings envelope gets is_reset 0 along with is_savings 1, and an
                    // update event is recorded for it.
                    updateValues.put("is_reset", 0);
                    updateValues.put("is_savings", 1);

                    this.dialog.getActivity().getContentResolver().update(updateUri, updateValues, null, null);

                    ContentValues savingsValues = new ContentValues(4);
                    savingsValues.put("action", Event.ACTION_UPDATE);
                    savingsValues.put("type", Event.TYPE_ENVELOPE);
                    savingsValues.put("type_id", savingsId);
                    savingsValues.put("user_id", AppPreferences.getUserId(this.dialog.getActivity()));
                    this.dialog.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri,
                            savingsValues);
                }
                savingsCursor.close();
            }

            // On tablets only the dialog closes. On phones the activity hosting it is finished
            // too.
            this.dialog.dismiss();
            // If single pane, close this activity
            if (!PieBudgetApplication.isTablet(this.dialog.getActivity())) {
                this.dialog.getActivity().finish();
            }
        } else {
            // An unknown envelope id only closes the cursor, and no row or event is touched.
            envelopeCursor.close();
        }
    }
}
