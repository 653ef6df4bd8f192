/*
 * Deletes a transaction after the user confirms and undoes its effect on balances. It reads the
 * transaction's primary flag, recurring type, scheduled date and type. For a transaction without a
 * scheduled date, it walks every association and reverses the amount on the linked account or
 * envelope. It then deletes the transaction and records a delete event. If a primary recurring
 * income was removed, it marks the first recurring income of the current house or user as primary.
 * Last, it closes the dialog, and on phones the hosting activity; a missing transaction changes
 * nothing.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.service.SchedulerService;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Event;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * OnClick Listener for the transaction deletion confirmation.
 */
class DeleteTransactionConfirmListener implements DialogInterface.OnClickListener {

    final DeleteTransactionDialog dialog;

    /**
     * Creates a new OnClick listener and stores the provided dialog fragment.
     *
     * @param dialog the dialog to store
     */
    DeleteTransactionConfirmListener(DeleteTransactionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Formatted values are parsed back with Double.valueOf, so the separator must be '.'
        final DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        // Formatting keeps at most 13 integer digits and always exactly 2 fraction digits, so each
        // stored balance is rounded to cents. For example, 0.1 + 0.2 gives 0.30000000000000004,
        // which formats as "0.30" and is stored as 0.3.
        decimalFormat.setMaximumIntegerDigits(
                13);
        decimalFormat.setMaximumFractionDigits(
                2);
        decimalFormat.setMinimumFractionDigits(
                2);

        // All four fields are read and the cursor closed before any write, since the later steps
        // still depend on them after the row is deleted.
        final String[] transactionProjection = new String[]{
                "Transactions.is_primary",
                "Transactions.recurring_type",
                "Transactions.scheduled_date",
                "Transactions.type"
        };

        // The transaction is looked up by appending its id to the transactions URI, and the same
        // URI form is used below to delete it.
        Uri uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + this.dialog.transactionId);
        final Cursor transactionCursor = this.dialog.getActivity().getContentResolver()
                .query(uri, transactionProjection, null, null, null);
        assert transactionCursor != null;

        if (transactionCursor.moveToFirst()) {
            final boolean isPrimary = transactionCursor
                    .getInt(transactionCursor.getColumnIndex("is_primary")) == 1;

            int recurringType = transactionCursor
                    .getInt(transactionCursor
                            .getColumnIndex("recurring_type"));

            String scheduledDate = transactionCursor.getString(
                    transactionCursor.getColumnIndex("scheduled_date"));

            String transactionType = transactionCursor
                    .getString(transactionCursor
                            .getColumnIndex("type"));

            transactionCursor.close();

            // Types other than income, payment and transfer leave the label null, and the event is
            // still tracked.
            String eventLabel = null;
            switch (transactionType) {
                case "income":
                    eventLabel = "Income";
                    break;
                case "payment":
                    eventLabel = "Payment";
                    break;
                case "transfer":
                    eventLabel = "Transfer";
                    break;
            }

            AnalyticsTracker.trackEventWithLabel("Delete Transaction Screen", "Transactions",
                    "Delete", eventLabel);

            // The alarm for a scheduled transaction is cancelled only when there is no active
            // subscription. With a subscription, or with no scheduled date, no alarm call is made.
            if (!PieBudgetApplication.isSubscriptionActive(this.dialog.getActivity())) {
                if (scheduledDate != null) {
                    // Transaction was at some point created in the future
                    SchedulerService.cancelTransactionAlarm(this.dialog.getActivity(),
                            this.dialog.transactionId);
                }
            }

            // Revert the amounts applied by the transaction's associations
            if (scheduledDate == null) {
                /*
                First get the association for this transaction, in order to find out how much
                we subtracted from the account.
                 */
                Uri associationUri = Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri
                        + "/" + this.dialog.transactionId);

                // The account and envelope ids decide where each row is reverted, and
                // is_transfer_from tells which side of a transfer the row is on.
                final String[] associationProjection = new String[]{
                        "Transaction_associations.account_id",
                        "Transaction_associations.amount",
                        "Transaction_associations.envelope_id",
                        "Transaction_associations.is_transfer_from"};

                // This point is reached only when scheduled_date is null; a transaction with a
                // scheduled date is deleted without any balance being changed.
                final Cursor associationCursor = this.dialog.getActivity().getContentResolver()
                        .query(associationUri, associationProjection, null, null,
                                null);

                // Each association row is reverted on its own against its account or envelope. A
                // transaction with none has nothing to revert.
                if (associationCursor.moveToFirst()) do {
                    // Each association's own amount is reverted, so a transaction split over
                    // several rows is undone row by row.
                    String associationAccountId = associationCursor.getString(
                            associationCursor.getColumnIndex("account_id"));
                    final double transactionAmount = associationCursor.getDouble(
                            associationCursor.getColumnIndex("amount"));
                    final String associationEnvelopeId = associationCursor.getString(
                            associationCursor.getColumnIndex("envelope_id"));
                    final boolean isTransferFrom = associationCursor.getInt(
                            associationCursor.getColumnIndex("is_transfer_from")) == 1;

                    // An association with an account id is reverted on the account only, even if
                    // it also has an envelope id. The envelope branch runs only when the account
                    // id is null, and a row with neither id is skipped.
                    if (associationAccountId != null) {
                        // Transaction applied to an account
                        /*
                        Get current balance for account and adjust it to revert the transaction
                         */
                        uri = Uri.parse(PieBudgetContentProvider.accountsUri
                                + "/" + associationAccountId);

                        final String[] accountProjection = new String[]{
                                "Accounts.balance"
                        };

                        // The account balance is read fresh for each association, so two rows on
                        // the same account each apply on top of the other's update.
                        final Cursor accountCursor = this.dialog.getActivity().getContentResolver()
                                .query(uri, accountProjection, null, null, null);
                        assert accountCursor != null;

                        // If the account row is missing, the balance starts from 0 and the update
                        // writes the reversed amount alone; a payment of 20 gives 0 + 20.
                        double balanceAmount = 0;
                        if (accountCursor.moveToFirst()) {
                            balanceAmount = accountCursor.getDouble(
                                    accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();

                        uri = Uri.parse(PieBudgetContentProvider.accountsUri
                                + "/" + associationAccountId);

                        ContentValues values = new ContentValues(1);

                        // Each case undoes the original effect. With a balance of 50, deleting a
                        // payment of 20 gives 70 and deleting an income of 20 gives 30. Any other
                        // type leaves the values empty.
                        switch (transactionType) {
                            case "payment":
                                values.put("balance",
                                        Double.valueOf(decimalFormat
                                                .format(balanceAmount + transactionAmount)));
                                break;
                            case "income":
                                values.put("balance",
                                        Double.valueOf(decimalFormat
                                                .format(balanceAmount - transactionAmount)));
                                break;
                            case "transfer":
                                // For a transfer, is_transfer_from = 1 marks the sending side,
                                // which gets the amount back; the receiving side loses it.
                                if (isTransferFrom) {
                                    values.put("balance",
                                            Double.valueOf(decimalFormat
                                                    .format(balanceAmount + transactionAmount)));
                                } else {
                                    values.put("balance",
                                            Double.valueOf(decimalFormat
                                                    .format(balanceAmount - transactionAmount)));
                                }
                                break;
                        }

                        this.dialog.getActivity().getContentResolver()
                                .update(uri, values, null, null);
                    } else if (associationEnvelopeId != null) {
                        // Transaction applied to an envelope
                        /*
                        Get current balance for envelope and adjust it to revert the transaction
                         */
                        uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + associationEnvelopeId);

                        final String[] envelopeProjection = new String[]{
                                "Envelopes.balance"
                        };

                        final Cursor envelopeCursor = this.dialog.getActivity().getContentResolver()
                                .query(uri, envelopeProjection, null, null, null);
                        assert envelopeCursor != null;

                        double balanceAmount = 0;
                        // Unlike the account lookup, this loop keeps the balance of the last row
                        // returned, or 0 if there is none.
                        while (envelopeCursor.moveToNext()) {
                            balanceAmount = envelopeCursor.getDouble(envelopeCursor
                                    .getColumnIndex("balance"));
                        }

                        envelopeCursor.close();

                        // Update envelope amount
                        uri = Uri.parse(PieBudgetContentProvider.envelopesUri
                                + "/" + associationEnvelopeId);

                        ContentValues values = new ContentValues(1);

                        // The reversal rules are the same as for accounts: a payment and the
                        // sending side of a transfer add the amount back, while an income and the
                        // receiving side subtract it.
                        switch (transactionType) {
                            case "payment":
                                values.put("balance",
                                        Double.valueOf(decimalFormat
                                                .format(balanceAmount + transactionAmount)));
                                break;
                            case "income":
                                values.put("balance",
                                        Double.valueOf(decimalFormat
                                                .format(balanceAmount - transactionAmount)));
                                break;
                            case "transfer":
                                if (isTransferFrom) {
                                    values.put("balance",
                                            Double.valueOf(decimalFormat
                                                    .format(balanceAmount + transactionAmount)));
                                } else {
                                    values.put("balance",
                                            Double.valueOf(decimalFormat
                                                    .format(balanceAmount - transactionAmount)));
                                }
                        }
                        // The envelope update is written before the next association is read, so
                        // later rows on the same envelope build on it.
                        this.dialog.getActivity().getContentResolver()
                                .update(uri, values, null, null);
                    }
                } while (associationCursor.moveToNext());
                associationCursor.close();
            }

            uri = Uri.parse(PieBudgetContentProvider.transactionsUri
                    + "/" + this.dialog.transactionId);
            // The transaction is deleted only after its associations have been read and reverted.
            this.dialog.getActivity().getContentResolver().delete(uri, null, null);

            // The delete event records the action, the type, the transaction id and the current
            // user id.
            ContentValues values = new ContentValues(4);
            values.put("action", Event.ACTION_DELETE);
            values.put("type", Event.TYPE_TRANSACTION);
            values.put("type_id", this.dialog.transactionId);
            values.put("user_id", AppPreferences.getUserId(this.dialog.getActivity()));
            this.dialog.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, values);

            // If a primary recurring income was deleted, mark the next one as primary
            if (transactionType.equals("income")) {
                // The primary handover applies only to an income with a non-zero recurring type
                // that was flagged as primary.
                if (recurringType != 0) {
                    if (isPrimary) {
                        final String tmpHouseId = AppPreferences.getHouseId(this.dialog.getActivity());

                        final Uri transactionNextUri;
                        // A stored house id selects the house's recurring incomes; otherwise the
                        // user's own recurring incomes are used.
                        if (tmpHouseId != null) {
                            transactionNextUri = PieBudgetContentProvider.houseRecurringIncomesUri;
                        } else {
                            transactionNextUri = PieBudgetContentProvider.userRecurringIncomesUri;
                        }

                        final String[] transactionNextProjection = new String[]{
                                "Transactions.id"
                        };

                        // The query has no selection, so the URI alone decides which incomes are
                        // candidates and in what order they come back.
                        final Cursor transactionNextCursor = this.dialog
                                .getActivity().getContentResolver()
                                .query(transactionNextUri, transactionNextProjection, null, null, null);
                        assert transactionNextCursor != null;

                        // The first row returned is marked primary and an update event is recorded
                        // for it. With no rows, no income is marked.
                        if (transactionNextCursor.moveToFirst()) {
                            final String tmpTransactionId = transactionNextCursor.getString(
                                    transactionNextCursor.getColumnIndex("id"));

                            final Uri updateUri = Uri.parse(
                                    PieBudgetContentProvider.transactionsUri + "/" + tmpTransactionId);

                            ContentValues updateValues = new ContentValues(1);
                            updateValues.put("is_primary", true);

                            this.dialog.getActivity().getContentResolver()
                                    .update(updateUri, updateValues, null, null);

                            ContentValues nextPrimaryValues = new ContentValues(4);
                            nextPrimaryValues.put("action", Event.ACTION_UPDATE);
                            nextPrimaryValues.put("type", Event.TYPE_TRANSACTION);
                            nextPrimaryValues.put("type_id", tmpTransactionId);
                            nextPrimaryValues.put("user_id", AppPreferences.getUserId(this.dialog.getActivity()));
                            this.dialog.getActivity().getContentResolver()
                                    .insert(PieBudgetContentProvider.eventsUri, nextPrimaryValues);
                        }
                        transactionNextCursor.close();
                    }
                }
            }

            // On tablets only the dialog closes. On phones the activity hosting it is finished as
            // well.
            this.dialog.dismiss();
            // If single pane, close this activity
            if (!PieBudgetApplication.isTablet(this.dialog.getActivity())) {
                this.dialog.getActivity().finish();
            }
        } else {
            // An unknown transaction id only closes the cursor, and no balance, row or event is
            // touched.
            transactionCursor.close();
        }
    }
}
