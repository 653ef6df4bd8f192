/*
 * Validates and saves the income, payment or transfer entered in the EditTransactionFragment
 * dialog when its save button is clicked, then closes the dialog. onClick reads the form state
 * held in the fragment's fields and checks the name, the amount and every split row. It also
 * checks that each side's rows add up to the entered amount, and it returns before any write if a
 * check fails. A new transaction (no transactionId) is inserted together with its association
 * rows; an existing one is compared by id with the associations it was opened with, and only
 * added, changed or removed rows are written. Each insert, update or delete of a transaction or
 * association row is followed by an event row. Unscheduled saves also adjust account and envelope
 * balances at once, while scheduled saves skip balances and, when no subscription is active, go
 * through SchedulerService.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ixtazo.util.ColorUtils;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Event;
import com.ixtazo.piebudget.model.TransactionAssociation;
import com.ixtazo.piebudget.service.SchedulerService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Click handler for the transaction dialog's save action. It keeps no state of its own and reads
 * and writes the fragment's fields directly, so the fragment's views, adapters and association
 * lists must be set up before a click arrives.
 */
class SaveClickListener implements View.OnClickListener {

    /**
     * The dialog whose form values, split-row layouts, adapters and association lists are read.
     * onClick also writes amount, name, the recurrence fields and primary back into it, and
     * dismisses it at the end of a successful save.
     */
    final EditTransactionFragment dialogFragment;

    SaveClickListener(EditTransactionFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    /**
     * Runs the whole save in one pass: validation, then either the create branch or the edit
     * branch, then dismiss. A failed check returns before anything is written, which leaves the
     * dialog open with its errors and shake animations showing.
     */
    @Override
    public void onClick(View v) {

        // These assert lines run only when Java assertions are enabled. With assertions off, a
        // null text would instead fail with a NullPointerException at the toString calls further
        // down.
        assert dialogFragment.amountEditText.getText() != null;
        assert dialogFragment.nameEditText.getText() != null;
        // One shake animation is loaded from R.anim.shake_animation and reused for every field
        // that fails a check during this click.
        final Animation animationShake =
                AnimationUtils.loadAnimation(dialogFragment.getActivity(),
                        R.anim.shake_animation);
        assert animationShake != null;

        // result gathers every check through &=, so one false anywhere keeps it false. The checks
        // still run to the end so that all invalid fields are marked in a single click rather than
        // one per click.
        boolean result = true;
        // Running sums of the first and second side's split-row amounts, compared later with the
        // entered amount in whole cents.
        double total1 = 0, total2 = 0;

        // check validation first
        result = dialogFragment.nameEditText.testValidity();

        if (!dialogFragment.nameEditText.testValidity())
            dialogFragment.nameEditText.startAnimation(animationShake);

        // Folded into the name result, so a failure in either field leaves result false.
        result &= dialogFragment.amountEditText.testValidity();

        if (!dialogFragment.amountEditText.testValidity())
            dialogFragment.amountEditText.startAnimation(animationShake);

        // Commas are treated as grouping separators and removed before parsing, so "1,234.50"
        // becomes "1234.50" and parses to 1234.5.
        String amountString = dialogFragment.amountEditText.getText().toString();
        amountString = amountString.replaceAll(",", "");

        // An empty field counts as 0, and so does a lone point. The emptiness test looks at the
        // text before the commas are stripped.
        try {
            // Example: the text ",," is not empty, so it is parsed as the stripped string "",
            // which throws and lands in the catch as 0. A zero amount survives this step but is
            // rejected further down, after the split-row checks have run.
            dialogFragment.amount = dialogFragment.amountEditText.getText().toString().isEmpty() ? 0 :
                    Double.parseDouble(amountString);
        } catch (NumberFormatException e) {
            dialogFragment.amount = 0;
        }

        // transfers between items with different currencies skip the total check
        boolean proceed1 = true, proceed2 = true;
        // Walks the first side's split rows by index. firstAdapters and firstAssociations are
        // indexed in step with the layout's children, so each must hold at least getChildrenCount
        // entries in the same order as the rows.
        for (int i = 0; i < dialogFragment.firstLayout.getChildrenCount(); i++) {
            double amount = dialogFragment.firstLayout.getAmount(i);
            // Only transfers look up the selected item's currency; for incomes and payments
            // proceed1 always stays true.
            if (dialogFragment.fragmentType == 3) {
                SimpleCursorAdapter adapter = dialogFragment.firstAdapters.get(i);
                Cursor cursor = adapter.getCursor();
                // Moves the row's adapter cursor to the item chosen in this split row, so the
                // "currency" column read next belongs to the selected account or envelope.
                cursor.moveToPosition(dialogFragment.firstLayout.getSelectedPosition(i));
                // Both branches read the same "currency" column and compare it with the dialog's
                // currency. One mismatching row is enough to set proceed1 false for the whole
                // side.
                if (dialogFragment.transferType == 1) {
                    String currency1 = cursor.getString(cursor.getColumnIndex("currency"));

                    if (!currency1.equals(dialogFragment.currency))
                        proceed1 = false;
                } else {
                    String currency1 = cursor.getString(cursor.getColumnIndex("currency"));

                    if (!currency1.equals(dialogFragment.currency))
                        proceed1 = false;
                }
            }
            // Each row's amount is added to the side total and copied into the matching
            // association object. The inserts and updates below write those objects, so this copy
            // is what carries the edited amounts into storage.
            total1 += amount;
            dialogFragment.firstAssociations.get(i).setAmount(amount);
            // A row that fails its own validity check turns result false without stopping the
            // loop, so later rows still get their amounts copied.
            result &= dialogFragment.firstLayout.isValid(i);
        }

        // The row totals must equal the entered amount to the cent (0.10 + 0.20 equals 0.30),
        // unless this is a transfer whose first side has a currency mismatch.
        if (!(dialogFragment.fragmentType == 3 && !proceed1)) {
            // Amounts are compared in whole cents by rounding each value times 100. For instance
            // rows of 19.99 and 0.01 give a total that rounds to 2000 cents, which matches an
            // entered 20.00.
            result &= Math.round(total1 * 100) == Math.round(dialogFragment.amount * 100);
        }

        // The same cent test is repeated to give feedback: the amount field shakes and shows the
        // toast_amount_transaction_associations error. A transfer with a currency mismatch on this
        // side gets neither the check nor the error.
        if (Math.round(total1 * 100) != Math.round(dialogFragment.amount * 100) &&
                !(dialogFragment.fragmentType == 3 && !proceed1)) {
            dialogFragment.amountEditText.startAnimation(animationShake);
            dialogFragment.amountEditText.setError(dialogFragment.getResources().getText(R.string
                    .toast_amount_transaction_associations));

        }

        // Same pass for the second side, with secondAdapters, secondAssociations and proceed2 in
        // the roles that the first side's lists and flag played above.
        for (int i = 0; i < dialogFragment.secondLayout.getChildrenCount(); i++) {
            double amount = dialogFragment.secondLayout.getAmount(i);

            // As on the first side, only transfers check currencies, by comparing the selected
            // item's "currency" column with the dialog's currency.
            if (dialogFragment.fragmentType == 3) {
                SimpleCursorAdapter adapter = dialogFragment.secondAdapters.get(i);
                Cursor cursor = adapter.getCursor();
                cursor.moveToPosition(dialogFragment.secondLayout.getSelectedPosition(i));

                if (dialogFragment.transferType == 1) {
                    String currency1 = cursor.getString(cursor.getColumnIndex("currency"));

                    if (!currency1.equals(dialogFragment.currency))
                        proceed2 = false;
                } else {
                    String currency1 = cursor.getString(cursor.getColumnIndex("currency"));

                    if (!currency1.equals(dialogFragment.currency))
                        proceed2 = false;
                }
            }
            // Adds this row's amount to the second total, copies it into the row's association and
            // folds the row's validity into result.
            total2 += amount;
            dialogFragment.secondAssociations.get(i).setAmount(amount);
            result &= dialogFragment.secondLayout.isValid(i);
        }
        // The second side must also total the entered amount to the cent. For an income or payment
        // the first side names accounts and the second names envelopes, so both the account rows
        // and the envelope rows must each add up to the full amount.
        if (!(dialogFragment.fragmentType == 3 && !proceed2)) {
            result &= Math.round(total2 * 100) == Math.round(dialogFragment.amount * 100);
        }

        // A failing second side sets the same error on the amount field; if both sides fail, this
        // setError replaces the first with identical text.
        if (Math.round(total2 * 100) != Math.round(dialogFragment.amount * 100) &&
                !(dialogFragment.fragmentType == 3 && !proceed2)) {
            dialogFragment.amountEditText.startAnimation(animationShake);
            dialogFragment.amountEditText.setError(dialogFragment.getResources().getText(R.string
                    .toast_amount_transaction_associations));
        }

        // From here proceed1 is true only when neither side had a currency mismatch. It is used
        // after saving, solely to decide whether to show the multiple-currencies toast.
        proceed1 = proceed1 && proceed2;

        // Nothing is written unless every check above passed; the dialog stays open with its
        // errors.
        if (!result)
            return;

        // Rounds each new balance to two decimals before it is stored: a balance of 0.1 plus 0.2
        // formats as "0.30" and parses back to 0.3. Locale.US symbols keep the decimal separator a
        // point and the pattern has no grouping, so Double.valueOf can parse the text whatever the
        // device locale.
        DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        // Formatting keeps at most 13 integer digits; DecimalFormat drops higher-order digits
        // beyond that limit.
        DECIMAL_FORMAT.setMaximumIntegerDigits(13);
        DECIMAL_FORMAT.setMaximumFractionDigits(2);
        // With both fraction limits at 2, every formatted balance has exactly two decimals, so 75
        // formats as "75.00" before being parsed back to 75.0.
        DECIMAL_FORMAT.setMinimumFractionDigits(2);

        // A random colour, stored only on new income rows. The first character of the hex string
        // is cut off before saving.
        String color = ColorUtils.toHexColorString(ColorUtils.randomArgbColor()).substring(1);

        // Current time from the application, stored as created_at on a new transaction.
        String now = PieBudgetApplication.nowUtcString();

        // The currency is picked by position, so currency_values must list its codes in the same
        // order as the spinner's entries, or a different code would be saved.
        int spinnerPosition = dialogFragment.currencySpinner.getSelectedItemPosition();

        String[] currencyValues = dialogFragment.getResources().getStringArray(R.array.currency_values);
        String selectedCurrency = currencyValues[spinnerPosition];

        // This check comes after validation and the split totals. An amount of 0 with no split
        // rows would satisfy the totals (0 cents against 0 cents), so it is caught here and the
        // save stops before any write.
        if (dialogFragment.amount == 0) {
            dialogFragment.amountEditText.setError(dialogFragment.getString(R.string.error_amount_0));
            dialogFragment.amountEditText.startAnimation(animationShake);
            return;
        }

        // The name is copied into the fragment only once all checks have passed.
        dialogFragment.name = dialogFragment.nameEditText.getText().toString();

        // Recurrence settings are read only when the scheduled box is ticked. When it is not, the
        // fragment keeps whatever recurringPeriod, recurringType and scheduledDate it held, and
        // the writes below leave those columns out.
        if (dialogFragment.scheduledCheckBox.isChecked()) {
            // Spinner positions count from 0 while the stored values count from 1, so the first
            // period or type entry is saved as 1.
            dialogFragment.recurringPeriod = dialogFragment.periodSpinner.getSelectedItemPosition() + 1;
            dialogFragment.recurringType = dialogFragment.typeSpinner.getSelectedItemPosition() + 1;

            // A scheduled transaction with no chosen date gets the current time as its scheduled
            // date.
            if (dialogFragment.scheduledDate == null) {
                dialogFragment.scheduledDate = PieBudgetApplication.nowUtcString();
            }

            // Only incomes carry the primary flag; for payments and transfers primary keeps its
            // previous value.
            if (dialogFragment.fragmentType == 1)
                dialogFragment.primary = dialogFragment.primaryCheckBox.isChecked();
        }

        // Label passed to analytics only. A fragmentType outside 1 to 3 leaves it null, and the
        // type column further down is then not written either.
        String transactionType = null;
        switch (dialogFragment.fragmentType) {
            case 1:
                transactionType = "Income";
                break;
            case 2:
                transactionType = "Payment";
                break;
            case 3:
                transactionType = "Transfer";
                break;
        }

        // A null transactionId means the dialog was opened for a new transaction; any other value
        // sends the save down the edit branch, which updates the existing rows.
        if (dialogFragment.transactionId == null) {
            // new transaction
            AnalyticsTracker.trackEventWithLabel("Edit Transaction Screen", "Transactions", "Create", transactionType);

            // The new rows are tied to the user id stored in preferences.
            String userId = AppPreferences.getUserId(dialogFragment.getActivity());
            // The transaction id is a random UUID made here, so the association rows inserted next
            // can name it without reading anything back from the provider.
            final String transactionId = UUID.randomUUID().toString();

            // The new row always carries amount, created_at, currency, name, user_id and id.
            // Incomes add a colour, scheduled rows add recurrence fields, and scheduled incomes
            // also add is_primary.
            Uri uri = PieBudgetContentProvider.transactionsUri;
            ContentValues values = new ContentValues(12);

            // The stored amount is the parsed field value as it stands; only balances pass through
            // DECIMAL_FORMAT.
            values.put("amount", dialogFragment.amount);
            if (dialogFragment.fragmentType == 1) {
                values.put("color", color);
                // is_primary is written only for a scheduled income; an unscheduled income's row
                // leaves the column out.
                if (dialogFragment.scheduledCheckBox.isChecked())
                    values.put("is_primary", dialogFragment.primary);
            }

            values.put("created_at", now);

            values.put("currency", selectedCurrency);
            values.put("name", dialogFragment.name);
            if (dialogFragment.scheduledCheckBox.isChecked()) {
                values.put("recurring_period", dialogFragment.recurringPeriod);
                values.put("recurring_type", dialogFragment.recurringType);
                values.put("scheduled_date", dialogFragment.scheduledDate);
            }

            // The stored type string follows fragmentType: 1 is income, 2 payment, 3 transfer.
            if (dialogFragment.fragmentType == 1) {
                values.put("type", "income");
            } else if (dialogFragment.fragmentType == 2) {
                values.put("type", "payment");
            } else if (dialogFragment.fragmentType == 3) {
                values.put("type", "transfer");
            }

            values.put("user_id", userId);

            // The id is supplied here rather than left to the provider, so the same value can be
            // used in the event and association rows.
            values.put("id", transactionId);

            // The transaction is inserted before its event and its associations, so every later
            // row that names transactionId refers to a row that was already written.
            dialogFragment.getActivity().getContentResolver().insert(uri, values);

            // Each data change is paired with an event row holding the action, the entity type,
            // the row id and the user id.
            values = new ContentValues(4);
            values.put("action", Event.ACTION_CREATE);
            values.put("type", Event.TYPE_TRANSACTION);
            values.put("type_id", transactionId);
            values.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

            dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, values);


            // This runs for a scheduled income saved as primary while primaryAccountId is set.
            // That id is used under transactionsUri, and the row it names gets is_primary cleared
            // and an event logged.
            if (dialogFragment.fragmentType == 1 && dialogFragment.scheduledCheckBox.isChecked() && dialogFragment.primary && dialogFragment.primaryAccountId != null) {

                // The previous primary row is addressed by appending primaryAccountId to
                // transactionsUri, so only that one row is updated.
                Uri uriPrimaryTransaction = Uri.parse("" + PieBudgetContentProvider
                        .transactionsUri + "/" + dialogFragment.primaryAccountId);

                // After this update only the new income carries is_primary true among the two
                // rows, and the change to the old row gets its own update event.
                values = new ContentValues(1);
                values.put("is_primary", false);

                dialogFragment.getActivity().getContentResolver().update(uriPrimaryTransaction, values, null, null);

                ContentValues eventValue = new ContentValues(4);
                eventValue.put("action", Event.ACTION_UPDATE);
                eventValue.put("type", Event.TYPE_TRANSACTION);
                eventValue.put("type_id", dialogFragment.primaryAccountId);
                eventValue.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

                dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValue);
            }

            // First-side association rows are inserted with their own ids and the new
            // transactionId. Envelope transfers store envelope_id, while incomes, payments and
            // account transfers store account_id.
            for (TransactionAssociation ta : dialogFragment.firstAssociations) {

                Uri taUri = PieBudgetContentProvider.transactionAssociationsUri;

                values = new ContentValues(5);

                if (dialogFragment.fragmentType == 3 && dialogFragment.transferType ==
                        2) {
                    values.put("envelope_id", ta.getEnvelopeId());
                } else {
                    values.put("account_id", ta.getAccountId());
                }

                // The amount written is the one copied from the split row during validation.
                values.put("amount", ta.getAmount());
                values.put("id", ta.getId());
                values.put("transaction_id", transactionId);
                // is_transfer_from is written only for transfers; incomes and payments leave the
                // column out.
                if (dialogFragment.fragmentType == 3) {
                    values.put("is_transfer_from", ta.isTransferFrom());
                }

                // Each association insert is followed by its own create event.
                dialogFragment.getActivity().getContentResolver().insert(taUri, values);

                values = new ContentValues(4);
                values.put("action", Event.ACTION_CREATE);
                values.put("type", Event.TYPE_TRANSACTION_ASSOCIATION);
                values.put("type_id", ta.getId());
                values.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

                dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, values);
            }

            // Second-side rows store envelope_id, except for account transfers, which store
            // account_id, mirroring the first side.
            for (TransactionAssociation ta : dialogFragment.secondAssociations) {

                Uri taUri = PieBudgetContentProvider.transactionAssociationsUri;

                values = new ContentValues(5);

                if (dialogFragment.fragmentType == 3 && dialogFragment.transferType ==
                        1) {
                    values.put("account_id", ta.getAccountId());
                } else {
                    values.put("envelope_id", ta.getEnvelopeId());
                }
                values.put("amount", ta.getAmount());
                values.put("id", ta.getId());
                values.put("transaction_id", transactionId);
                if (dialogFragment.fragmentType == 3) {
                    values.put("is_transfer_from", ta.isTransferFrom());
                }

                dialogFragment.getActivity().getContentResolver().insert(taUri, values);

                values = new ContentValues(4);
                values.put("action", Event.ACTION_CREATE);
                values.put("type", Event.TYPE_TRANSACTION_ASSOCIATION);
                values.put("type_id", ta.getId());
                values.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

                dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, values);
            }

            // Balances change only when the transaction is not scheduled; a scheduled transaction
            // writes no balance here.
            if (!dialogFragment.scheduledCheckBox.isChecked()) {

                //first associations
                for (TransactionAssociation ta : dialogFragment.firstAssociations) {

                    // For incomes, payments and account transfers the first side names accounts,
                    // so an account balance is adjusted; envelope transfers take the envelope
                    // branch below.
                    if (dialogFragment.fragmentType == 1 ||
                            dialogFragment.fragmentType == 2 ||
                            (dialogFragment.fragmentType == 3 &&
                                    dialogFragment.transferType == 1)) {
                        // income or payment or transfer between accounts
                        Cursor cursor = dialogFragment.accountsAdapter.getCursor();
                        // The balance comes from the accountsAdapter's cursor rather than a fresh
                        // query. The loop starts at the first row and advances until the row's id
                        // matches the association's account id or the cursor runs out of rows.
                        cursor.moveToFirst();
                        while (!cursor.getString(cursor.getColumnIndex("id")).equals(ta.getAccountId())) {
                            if (!cursor.moveToNext())
                                break;
                        }
                        // The balance read from the adapter row is the starting point for the new
                        // balance.
                        double amount = cursor.getDouble(cursor.getColumnIndex("balance"));
                        uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                ta.getAccountId());
                        values = new ContentValues(1);
                        // Incomes and the receiving side of a transfer add the row amount;
                        // payments and the sending side subtract it. Example: a 25.00 payment from
                        // an account holding 100.00 writes 75.0.
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount + ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount - ta.getAmount())));
                        }
                        // The update targets a single account row by id. Balance changes get no
                        // event row.
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    } else if (dialogFragment.fragmentType == 3 &&
                            dialogFragment.transferType == 2) {
                        // transfer between envelopes
                        Cursor cursor = dialogFragment.envelopesAdapter.getCursor();
                        // Envelope transfers read the balance from envelopesAdapter's cursor,
                        // matched by envelope id in the same way.
                        cursor.moveToFirst();
                        while (true) {
                            if (cursor.getString(cursor.getColumnIndex("id")).equals(ta.getEnvelopeId())) {
                                break;
                            }
                            if (!cursor.moveToNext())
                                break;
                        }
                        double amount = cursor.getDouble(cursor.getColumnIndex("balance"));
                        uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                ta.getEnvelopeId());
                        values = new ContentValues(1);
                        // fragmentType is 3 in this branch, so isTransferFrom alone decides: the
                        // receiving envelope gains the amount and the sending one loses it.
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount + ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount - ta.getAmount())));
                        }
                        // Writes the rounded envelope balance to the single envelope row named by
                        // the association.
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    }
                }

                //second associations
                for (TransactionAssociation ta : dialogFragment.secondAssociations) {

                    // On the second side the roles swap: incomes, payments and envelope transfers
                    // name envelopes, and only account transfers name accounts.
                    if (dialogFragment.fragmentType == 1 ||
                            dialogFragment.fragmentType == 2 ||
                            (dialogFragment.fragmentType == 3 &&
                                    dialogFragment.transferType == 2)) {
                        // income or payment or transfer between envelopes
                        Cursor cursor = dialogFragment.envelopesAdapter.getCursor();
                        // The envelope's balance is found by scanning envelopesAdapter's cursor
                        // for the association's envelope id.
                        cursor.moveToFirst();
                        while (true) {
                            if (cursor.getString(cursor.getColumnIndex("id")).equals(ta.getEnvelopeId())) {
                                break;
                            }
                            if (!cursor.moveToNext())
                                break;
                        }
                        double amount = cursor.getDouble(cursor.getColumnIndex("balance"));
                        uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                ta.getEnvelopeId());
                        values = new ContentValues(1);
                        // An income adds to the envelope and a payment takes from it; for example
                        // an income row of 40.00 into an envelope at 10.50 writes 50.5.
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount + ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount - ta.getAmount())));
                        }
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    } else if (dialogFragment.fragmentType == 3 &&
                            dialogFragment.transferType == 1) {
                        // transfer between accounts
                        Cursor cursor = dialogFragment.accountsAdapter.getCursor();
                        // Second-side account transfers use accountsAdapter's cursor the same way
                        // the first side does.
                        cursor.moveToFirst();
                        while (true) {
                            if (cursor.getString(cursor.getColumnIndex("id")).equals(ta.getAccountId())) {
                                break;
                            }
                            if (!cursor.moveToNext())
                                break;
                        }
                        double amount = cursor.getDouble(cursor.getColumnIndex("balance"));
                        uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                ta.getAccountId());
                        values = new ContentValues(1);
                        // Receiving accounts gain the row amount and sending accounts lose it.
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount + ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount - ta.getAmount())));
                        }
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    }
                }

            } else {
                // A scheduled new transaction is passed to SchedulerService with its id and date
                // only when isSubscriptionActive returns false; otherwise nothing is scheduled
                // from this method.
                if (!PieBudgetApplication.isSubscriptionActive(dialogFragment.getActivity())) {
                    SchedulerService.scheduleTransaction(dialogFragment.getActivity(),
                            transactionId, dialogFragment.scheduledDate);
                }
            }

            // Shown after the save when a transfer named an item in another currency on either
            // side; the wording depends on whether accounts or envelopes were transferred.
            if (dialogFragment.fragmentType == 3 && !proceed1) {
                if (dialogFragment.transferType == 1)
                    Toast.makeText(dialogFragment.getActivity(),
                            dialogFragment.getString(R.string.toast_transfer_accounts_multiple_currencies_create), Toast
                                    .LENGTH_LONG).show();
                else
                    Toast.makeText(dialogFragment.getActivity(),
                            dialogFragment.getString(R.string.toast_transfer_envelopes_multiple_currencies_create), Toast
                                    .LENGTH_LONG).show();
            }

        } else {
            // Edit path: the associations the dialog was opened with (the saved lists) are matched
            // by id with the current lists to decide which rows to insert, update or delete, and
            // which balances to move.
            AnalyticsTracker.trackEventWithLabel("Edit Transaction Screen", "Transactions", "Edit", transactionType);

            // Six work lists, one per side for each of added, removed and changed rows, filled by
            // the id comparisons below.
            List<TransactionAssociation> addedFirstAssociations = new ArrayList<>();
            List<TransactionAssociation> addedSecondAssociations = new ArrayList<>();
            List<TransactionAssociation> removedFirstAssociations = new ArrayList<>();
            List<TransactionAssociation> removedSecondAssociations = new ArrayList<>();
            List<TransactionAssociation> changedFirstAssociations = new ArrayList<>();
            List<TransactionAssociation> changedSecondAssociations = new ArrayList<>();

            // updated transaction
            for (TransactionAssociation sta : dialogFragment.savedFirstAssociations) {
                // found starts true and is cleared as soon as a current row has this saved row's
                // id, so it ends true only for a saved row that no longer exists, which then goes
                // on the removed list.
                boolean found = true;
                for (TransactionAssociation ta : dialogFragment.firstAssociations) {
                    // A current row with the same id counts as changed when its amount differs
                    // (plain != on doubles) or it names another envelope for envelope transfers,
                    // or another account for every other kind.
                    if (dialogFragment.fragmentType == 3 &&
                            dialogFragment.transferType == 2) {
                        if (sta.getId().equals(ta.getId()) &&
                                (sta.getAmount() != ta.getAmount() || !sta.getEnvelopeId().equals(ta.getEnvelopeId()))) {
                            changedFirstAssociations.add(ta);
                        }
                    } else {
                        if (sta.getId().equals(ta.getId()) &&
                                (sta.getAmount() != ta.getAmount() || !sta.getAccountId().equals(ta.getAccountId()))) {
                            changedFirstAssociations.add(ta);
                        }
                    }
                    // Example: with saved ids A and B and current ids A and C, A is matched and
                    // kept off the removed list, while B never matches and is listed as removed.
                    found &= !sta.getId().equals(ta.getId());
                }
                if (found)
                    removedFirstAssociations.add(sta);
            }

            // The second side is compared the same way, checking account ids for account transfers
            // and envelope ids otherwise.
            for (TransactionAssociation sta : dialogFragment.savedSecondAssociations) {
                boolean found = true;
                for (TransactionAssociation ta : dialogFragment.secondAssociations) {
                    if (dialogFragment.fragmentType == 3 &&
                            dialogFragment.transferType == 1) {
                        if (sta.getId().equals(ta.getId()) &&
                                (sta.getAmount() != ta.getAmount() || !sta.getAccountId().equals(ta.getAccountId()))) {
                            changedSecondAssociations.add(ta);
                        }
                    } else {
                        if (sta.getId().equals(ta.getId()) &&
                                (sta.getAmount() != ta.getAmount() || !sta.getEnvelopeId().equals(ta.getEnvelopeId()))) {
                            changedSecondAssociations.add(ta);
                        }
                    }
                    found &= !sta.getId().equals(ta.getId());
                }
                if (found)
                    removedSecondAssociations.add(sta);
            }

            // A current row whose id appears in no saved row is new; in the example above, C is
            // added. Rows created in the dialog therefore need ids distinct from every saved row's
            // id.
            for (TransactionAssociation ta : dialogFragment.firstAssociations) {
                boolean found = false;
                for (TransactionAssociation sta : dialogFragment.savedFirstAssociations) {
                    found |= ta.getId().equals(sta.getId());
                }
                if (!found)
                    addedFirstAssociations.add(ta);
            }

            // Same search for rows added on the second side.
            for (TransactionAssociation ta : dialogFragment.secondAssociations) {
                boolean found = false;
                for (TransactionAssociation sta : dialogFragment.savedSecondAssociations) {
                    found |= ta.getId().equals(sta.getId());
                }
                if (!found)
                    addedSecondAssociations.add(ta);
            }

            // The existing transaction row is addressed by appending its id to transactionsUri.
            Uri uri = Uri.parse("" + PieBudgetContentProvider.transactionsUri + "/" +
                    dialogFragment.transactionId);

            // Amount, currency and name are always updated. Recurrence fields, and is_primary for
            // incomes, are included only when the scheduled box is ticked, so an unticked box
            // leaves those columns out of the update.
            ContentValues values = new ContentValues(7);
            values.put("amount", dialogFragment.amount);
            values.put("currency", selectedCurrency);
            values.put("name", dialogFragment.name);
            if (dialogFragment.scheduledCheckBox.isChecked()) {
                if (dialogFragment.fragmentType == 1)
                    values.put("is_primary", dialogFragment.primary);
                values.put("recurring_period", dialogFragment.recurringPeriod);
                values.put("recurring_type", dialogFragment.recurringType);
                values.put("scheduled_date", dialogFragment.scheduledDate);
            }

            // The transaction row is updated first, before any association row is inserted,
            // changed or deleted.
            dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);

            // The transaction update gets one update event, whatever else changes below.
            ContentValues eventValue = new ContentValues(4);
            eventValue.put("action", Event.ACTION_UPDATE);
            eventValue.put("type", Event.TYPE_TRANSACTION);
            eventValue.put("type_id", dialogFragment.transactionId);
            eventValue.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

            dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValue);

            // When editing a scheduled income whose primary choice differs from primaryFlag and
            // primaryAccountId is set, the row named by primaryAccountId has is_primary cleared
            // and an update event logged.
            if (dialogFragment.fragmentType == 1 && dialogFragment.scheduledCheckBox.isChecked() &&
                    (dialogFragment.primaryFlag != dialogFragment.primary && dialogFragment.primaryAccountId != null)) {

                Uri uriPrimaryTransaction = Uri.parse("" + PieBudgetContentProvider
                        .transactionsUri + "/" + dialogFragment.primaryAccountId);

                values = new ContentValues(1);
                values.put("is_primary", false);

                dialogFragment.getActivity().getContentResolver().update(uriPrimaryTransaction, values, null, null);

                eventValue = new ContentValues(4);
                eventValue.put("action", Event.ACTION_UPDATE);
                eventValue.put("type", Event.TYPE_TRANSACTION);
                eventValue.put("type_id", dialogFragment.primaryAccountId);
                eventValue.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

                dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValue);

            }

            // Added first-side rows are inserted under the existing transaction id, with the same
            // choice of account or envelope column as on create.
            for (TransactionAssociation ta : addedFirstAssociations) {

                Uri taUri = PieBudgetContentProvider.transactionAssociationsUri;

                values = new ContentValues(5);

                if (dialogFragment.fragmentType == 3 && dialogFragment.transferType ==
                        2) {
                    values.put("envelope_id", ta.getEnvelopeId());
                } else {
                    values.put("account_id", ta.getAccountId());
                }

                values.put("amount", ta.getAmount());
                values.put("id", ta.getId());
                values.put("transaction_id", dialogFragment.transactionId);
                if (dialogFragment.fragmentType == 3) {
                    values.put("is_transfer_from", ta.isTransferFrom());
                }

                dialogFragment.getActivity().getContentResolver().insert(taUri, values);

                eventValue = new ContentValues(4);
                eventValue.put("action", Event.ACTION_CREATE);
                eventValue.put("type", Event.TYPE_TRANSACTION_ASSOCIATION);
                eventValue.put("type_id", ta.getId());
                eventValue.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

                dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValue);
            }

            // Added second-side rows: account_id for account transfers, envelope_id otherwise.
            for (TransactionAssociation ta : addedSecondAssociations) {
                Uri taUri = PieBudgetContentProvider.transactionAssociationsUri;

                values = new ContentValues(5);

                if (dialogFragment.fragmentType == 3 && dialogFragment.transferType ==
                        1) {
                    values.put("account_id", ta.getAccountId());
                } else {
                    values.put("envelope_id", ta.getEnvelopeId());
                }
                values.put("amount", ta.getAmount());
                values.put("id", ta.getId());
                values.put("transaction_id", dialogFragment.transactionId);
                if (dialogFragment.fragmentType == 3) {
                    values.put("is_transfer_from", ta.isTransferFrom());
                }

                dialogFragment.getActivity().getContentResolver().insert(taUri, values);

                eventValue = new ContentValues(4);
                eventValue.put("action", Event.ACTION_CREATE);
                eventValue.put("type", Event.TYPE_TRANSACTION_ASSOCIATION);
                eventValue.put("type_id", ta.getId());
                eventValue.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

                dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValue);
            }

            // Changed rows are updated in place by id. Only the target column and amount are
            // written, so is_transfer_from keeps its stored value.
            for (TransactionAssociation ta : changedFirstAssociations) {

                Uri taUri = Uri.parse("" + PieBudgetContentProvider.transactionAssociationsUri + "/"
                        + ta.getId());

                values = new ContentValues(2);

                if (dialogFragment.fragmentType == 3 && dialogFragment.transferType ==
                        2) {
                    values.put("envelope_id", ta.getEnvelopeId());
                } else {
                    values.put("account_id", ta.getAccountId());
                }

                values.put("amount", ta.getAmount());

                dialogFragment.getActivity().getContentResolver().update(taUri, values, null, null);


                eventValue = new ContentValues(4);
                eventValue.put("action", Event.ACTION_UPDATE);
                eventValue.put("type", Event.TYPE_TRANSACTION_ASSOCIATION);
                eventValue.put("type_id", ta.getId());
                eventValue.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

                dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValue);
            }

            // Second-side changed rows follow the same rule with the account and envelope columns
            // swapped.
            for (TransactionAssociation ta : changedSecondAssociations) {

                Uri taUri = Uri.parse("" + PieBudgetContentProvider.transactionAssociationsUri + "/"
                        + ta.getId());

                values = new ContentValues(2);

                if (dialogFragment.fragmentType == 3 && dialogFragment.transferType ==
                        1) {
                    values.put("account_id", ta.getAccountId());
                } else {
                    values.put("envelope_id", ta.getEnvelopeId());
                }

                values.put("amount", ta.getAmount());

                dialogFragment.getActivity().getContentResolver().update(taUri, values, null, null);

                eventValue = new ContentValues(4);
                eventValue.put("action", Event.ACTION_UPDATE);
                eventValue.put("type", Event.TYPE_TRANSACTION_ASSOCIATION);
                eventValue.put("type_id", ta.getId());
                eventValue.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

                dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValue);
            }

            // Removed rows are deleted by id, each followed by a delete event.
            for (TransactionAssociation ta : removedFirstAssociations) {

                Uri taUri = Uri.parse("" + PieBudgetContentProvider.transactionAssociationsUri + "/"
                        + ta.getId());

                dialogFragment.getActivity().getContentResolver().delete(taUri, null, null);

                eventValue = new ContentValues(4);
                eventValue.put("action", Event.ACTION_DELETE);
                eventValue.put("type", Event.TYPE_TRANSACTION_ASSOCIATION);
                eventValue.put("type_id", ta.getId());
                eventValue.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

                dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValue);
            }

            // Second-side deletions work the same way.
            for (TransactionAssociation ta : removedSecondAssociations) {

                Uri taUri = Uri.parse("" + PieBudgetContentProvider.transactionAssociationsUri + "/"
                        + ta.getId());

                dialogFragment.getActivity().getContentResolver().delete(taUri, null, null);

                eventValue = new ContentValues(4);
                eventValue.put("action", Event.ACTION_DELETE);
                eventValue.put("type", Event.TYPE_TRANSACTION_ASSOCIATION);
                eventValue.put("type_id", ta.getId());
                eventValue.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

                dialogFragment.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValue);
            }


            // As on create, balances move only for an unscheduled transaction. They are handled in
            // the order added, changed, then removed, one row at a time.
            if (!dialogFragment.scheduledCheckBox.isChecked()) {

                // Unlike the create path, each balance here is read by a query issued just before
                // its update, after any earlier update in this click has returned.
                for (TransactionAssociation ta : addedFirstAssociations) {

                    if (dialogFragment.fragmentType == 1 ||
                            dialogFragment.fragmentType == 2 ||
                            (dialogFragment.fragmentType == 3 &&
                                    dialogFragment.transferType == 1)) {
                        // income or payment or transfer between accounts
                        String[] cols = {"Accounts.balance"};
                        // The account row is addressed by id. If the query returns no row,
                        // moveToFirst is false and the balance starts from 0.
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.accountsUri + "/" + ta.getAccountId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        // Each cursor is closed before the update that follows it.
                        accountCursor.close();
                        uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                ta.getAccountId());
                        values = new ContentValues(1);
                        // Rows added during an edit apply exactly as on create: add for incomes
                        // and receiving sides, subtract for payments and sending sides.
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount + ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount - ta.getAmount())));
                        }
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    } else if (dialogFragment.fragmentType == 3 &&
                            dialogFragment.transferType == 2) {
                        // transfer between envelopes
                        String[] cols = {"Envelopes.balance"};
                        // Envelope transfers query the envelope's own balance the same way.
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.envelopesUri + "/" + ta.getEnvelopeId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();
                        uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                ta.getEnvelopeId());
                        values = new ContentValues(1);
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount + ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount - ta.getAmount())));
                        }
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    }
                }

                // Added second-side rows adjust envelopes, or accounts for account transfers.
                for (TransactionAssociation ta : addedSecondAssociations) {

                    if (dialogFragment.fragmentType == 1 ||
                            dialogFragment.fragmentType == 2 ||
                            (dialogFragment.fragmentType == 3 &&
                                    dialogFragment.transferType == 2)) {
                        // income or payment or transfer between envelopes
                        String[] cols = {"Envelopes.balance"};
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.envelopesUri + "/" + ta.getEnvelopeId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();
                        uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                ta.getEnvelopeId());
                        values = new ContentValues(1);
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount + ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount - ta.getAmount())));
                        }
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    } else if (dialogFragment.fragmentType == 3 &&
                            dialogFragment.transferType == 1) {
                        // transfer between accounts
                        String[] cols = {"Accounts.balance"};
                        // Added account-transfer rows on the second side query and update the
                        // account balance.
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.accountsUri + "/" + ta.getAccountId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();
                        uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                ta.getAccountId());
                        values = new ContentValues(1);
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount + ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount - ta.getAmount())));
                        }
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    }
                }

                // A changed row needs both its saved and current versions: the saved version's
                // effect is taken back and the current one applied.
                for (TransactionAssociation ta : changedFirstAssociations) {

                    // The saved version is looked up by id. Changed rows were collected from id
                    // matches, so the loop always replaces this initial empty object.
                    TransactionAssociation sta = new TransactionAssociation();

                    for (TransactionAssociation tmp : dialogFragment.savedFirstAssociations) {
                        if (tmp.getId().equals(ta.getId())) {
                            sta = tmp;
                            break;
                        }
                    }

                    if (dialogFragment.fragmentType == 1 ||
                            dialogFragment.fragmentType == 2 ||
                            (dialogFragment.fragmentType == 3 &&
                                    dialogFragment.transferType == 1)) {
                        // income or payment or transfer between accounts

                        String[] cols = {"Accounts.balance"};
                        // amount is the current balance of the account the saved row pointed to.
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.accountsUri + "/" + sta.getAccountId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();

                        cols = new String[]{"Accounts.balance"};
                        // savedAmount holds the current balance of the account the row points to
                        // now.
                        uri1 = Uri.parse(""
                                + PieBudgetContentProvider.accountsUri + "/" + ta.getAccountId());
                        accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double savedAmount = 0;
                        if (accountCursor.moveToFirst()) {
                            savedAmount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();

                        // Same account: the balance shifts by the difference in one update. For a
                        // payment raised from 30 to 50 on an account holding 70, 30 + 70 - 50
                        // writes 50.0.
                        if (ta.getAccountId().equals(sta.getAccountId())) {
                            if (ta.getAmount() != sta.getAmount()) {
                                uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                        sta.getAccountId());
                                values = new ContentValues(1);
                                if (dialogFragment.fragmentType == 1 ||
                                        (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                    // For an income or receiving side the old amount is taken off
                                    // and the new one added, so 70 - 30 + 50 writes 90.0.
                                    values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - sta.getAmount() + ta.getAmount())));
                                } else if (dialogFragment.fragmentType == 2 ||
                                        (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                    values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                            (sta.getAmount() + amount - ta.getAmount())));
                                }
                                dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                            }
                        } else {
                            // Different account: the old account has the saved amount reversed,
                            // then the new account has the current amount applied.
                            uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                    sta.getAccountId());
                            values = new ContentValues(1);
                            if (dialogFragment.fragmentType == 1 ||
                                    (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                // An income moved away takes its old amount off the old account; a
                                // payment moved away gives its old amount back.
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - sta.getAmount())));
                            } else if (dialogFragment.fragmentType == 2 ||
                                    (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                        (amount + sta.getAmount())));
                            }
                            dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);

                            uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                    ta.getAccountId());
                            values = new ContentValues(1);
                            if (dialogFragment.fragmentType == 1 ||
                                    (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                // The new account's queried balance gets the current amount added
                                // or subtracted.
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(savedAmount + ta.getAmount())));
                            } else if (dialogFragment.fragmentType == 2 ||
                                    (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                        (savedAmount - ta.getAmount())));
                            }
                            dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                        }

                    } else if (dialogFragment.fragmentType == 3 &&
                            dialogFragment.transferType == 2) {
                        // transfer between envelopes
                        String[] cols = {"Envelopes.balance"};
                        // Envelope transfers repeat the same steps on envelope rows: query the old
                        // and the new envelope's balances, then either shift one envelope by the
                        // difference or reverse on the old and apply on the new.
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.envelopesUri + "/" + sta.getEnvelopeId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();

                        cols = new String[]{"Envelopes.balance"};
                        uri1 = Uri.parse(""
                                + PieBudgetContentProvider.envelopesUri + "/" + ta.getEnvelopeId());
                        accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double savedAmount = 0;
                        if (accountCursor.moveToFirst()) {
                            savedAmount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();

                        // Example for a receiving envelope whose row amount drops from 20 to 5
                        // while it holds 45: 45 - 20 + 5 writes 30.0.
                        if (ta.getEnvelopeId().equals(sta.getEnvelopeId())) {
                            if (ta.getAmount() != sta.getAmount()) {
                                uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                        sta.getEnvelopeId());
                                values = new ContentValues(1);
                                if (dialogFragment.fragmentType == 1 ||
                                        (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                    values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - sta.getAmount() + ta.getAmount())));
                                } else if (dialogFragment.fragmentType == 2 ||
                                        (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                    values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                            (sta.getAmount() + amount - ta.getAmount())));
                                }
                                dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                            }
                        } else {
                            // Moving the row to another envelope reverses it on the old envelope
                            // first, then applies it to the new one from its queried balance.
                            uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                    sta.getEnvelopeId());
                            values = new ContentValues(1);
                            if (dialogFragment.fragmentType == 1 ||
                                    (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - sta.getAmount())));
                            } else if (dialogFragment.fragmentType == 2 ||
                                    (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                        (amount + sta.getAmount())));
                            }
                            dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);

                            uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                    ta.getEnvelopeId());
                            values = new ContentValues(1);
                            if (dialogFragment.fragmentType == 1 ||
                                    (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(savedAmount + ta.getAmount())));
                            } else if (dialogFragment.fragmentType == 2 ||
                                    (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                        (savedAmount - ta.getAmount())));
                            }
                            dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                        }
                    }
                }

                // Second-side changes, with the saved version found by id as on the first side.
                for (TransactionAssociation ta : changedSecondAssociations) {

                    TransactionAssociation sta = new TransactionAssociation();

                    for (TransactionAssociation tmp : dialogFragment.savedSecondAssociations) {
                        if (tmp.getId().equals(ta.getId())) {
                            sta = tmp;
                            break;
                        }
                    }

                    if (dialogFragment.fragmentType == 1 ||
                            dialogFragment.fragmentType == 2 ||
                            (dialogFragment.fragmentType == 3 &&
                                    dialogFragment.transferType == 2)) {
                        // income or payment or transfer between envelopes

                        String[] cols = {"Envelopes.balance"};
                        // amount is the balance of the envelope the saved row named; savedAmount
                        // below is that of the envelope it names now.
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.envelopesUri + "/" + sta.getEnvelopeId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();

                        cols = new String[]{"Envelopes.balance"};
                        uri1 = Uri.parse(""
                                + PieBudgetContentProvider.envelopesUri + "/" +
                                ta.getEnvelopeId());
                        accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double savedAmount = 0;
                        if (accountCursor.moveToFirst()) {
                            savedAmount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();

                        // Same envelope with a new amount: one update by the difference. A
                        // different envelope: one update on each.
                        if (ta.getEnvelopeId().equals(sta.getEnvelopeId())) {
                            if (ta.getAmount() != sta.getAmount()) {
                                uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                        sta.getEnvelopeId());
                                values = new ContentValues(1);
                                if (dialogFragment.fragmentType == 1 ||
                                        (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                    // Example: an income row into an envelope raised from 10 to 15
                                    // while the envelope holds 60 writes 60 - 10 + 15 = 65.0.
                                    values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - sta.getAmount() + ta.getAmount())));
                                } else if (dialogFragment.fragmentType == 2 ||
                                        (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                    values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                            (sta.getAmount() + amount - ta.getAmount())));
                                }
                                dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                            }
                        } else {
                            uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                    sta.getEnvelopeId());
                            values = new ContentValues(1);
                            if (dialogFragment.fragmentType == 1 ||
                                    (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                // Payment rows moved off this envelope give their old amount back
                                // to it; income rows take theirs away.
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - sta.getAmount())));
                            } else if (dialogFragment.fragmentType == 2 ||
                                    (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                        (amount + sta.getAmount())));
                            }
                            dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);

                            uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                    ta.getEnvelopeId());
                            values = new ContentValues(1);
                            if (dialogFragment.fragmentType == 1 ||
                                    (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                // The new envelope gets the current amount added to or taken from
                                // its queried balance.
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(savedAmount + ta.getAmount())));
                            } else if (dialogFragment.fragmentType == 2 ||
                                    (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                        (savedAmount - ta.getAmount())));
                            }
                            dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                        }

                    } else if (dialogFragment.fragmentType == 3 &&
                            dialogFragment.transferType == 1) {
                        // transfer between accounts
                        String[] cols = {"Accounts.balance"};
                        // Account transfers on the second side repeat the account steps from the
                        // first side.
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.accountsUri + "/" + sta.getAccountId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();

                        cols = new String[]{"Accounts.balance"};
                        uri1 = Uri.parse(""
                                + PieBudgetContentProvider.accountsUri + "/" + ta.getAccountId());
                        accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double savedAmount = 0;
                        if (accountCursor.moveToFirst()) {
                            savedAmount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();

                        // Same account: shift by the difference. Changed account: reverse on the
                        // old account, then apply on the new one.
                        if (ta.getAccountId().equals(sta.getAccountId())) {
                            if (ta.getAmount() != sta.getAmount()) {
                                uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                        sta.getAccountId());
                                values = new ContentValues(1);
                                if (dialogFragment.fragmentType == 1 ||
                                        (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                    values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - sta.getAmount() + ta.getAmount())));
                                } else if (dialogFragment.fragmentType == 2 ||
                                        (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                    values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                            (sta.getAmount() + amount - ta.getAmount())));
                                }
                                dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                            }
                        } else {
                            uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                    sta.getAccountId());
                            values = new ContentValues(1);
                            if (dialogFragment.fragmentType == 1 ||
                                    (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - sta.getAmount())));
                            } else if (dialogFragment.fragmentType == 2 ||
                                    (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                        (amount + sta.getAmount())));
                            }
                            dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);

                            uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                    ta.getAccountId());
                            values = new ContentValues(1);
                            if (dialogFragment.fragmentType == 1 ||
                                    (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(savedAmount + ta.getAmount())));
                            } else if (dialogFragment.fragmentType == 2 ||
                                    (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                                values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                        (savedAmount - ta.getAmount())));
                            }
                            dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                        }
                    }
                }

                // Removed rows undo their effect: incomes and receiving sides subtract the amount,
                // payments and sending sides add it back. Example: removing a 25.00 payment row
                // from an account at 75.00 writes 100.0.
                for (TransactionAssociation ta : removedFirstAssociations) {

                    if (dialogFragment.fragmentType == 1 ||
                            dialogFragment.fragmentType == 2 ||
                            (dialogFragment.fragmentType == 3 &&
                                    dialogFragment.transferType == 1)) {
                        // income or payment or transfer between accounts
                        String[] cols = {"Accounts.balance"};
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.accountsUri + "/" + ta.getAccountId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();
                        uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                ta.getAccountId());
                        values = new ContentValues(1);
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount + ta.getAmount())));
                        }
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    } else if (dialogFragment.fragmentType == 3 &&
                            dialogFragment.transferType == 2) {
                        // transfer between envelopes
                        String[] cols = {"Envelopes.balance"};
                        // Removed envelope-transfer rows are reversed on their envelope the same
                        // way.
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.envelopesUri + "/" + ta.getEnvelopeId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();
                        uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                ta.getEnvelopeId());
                        values = new ContentValues(1);
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount + ta.getAmount())));
                        }
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    }
                }

                // Second-side removals reverse envelope balances, or account balances for account
                // transfers.
                for (TransactionAssociation ta : removedSecondAssociations) {

                    if (dialogFragment.fragmentType == 1 ||
                            dialogFragment.fragmentType == 2 ||
                            (dialogFragment.fragmentType == 3 &&
                                    dialogFragment.transferType == 2)) {
                        // income or payment or transfer between envelopes
                        String[] cols = {"Envelopes.balance"};
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.envelopesUri + "/" + ta.getEnvelopeId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();
                        uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" +
                                ta.getEnvelopeId());
                        values = new ContentValues(1);
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            // Example: removing a 40.00 income row from an envelope at 50.50
                            // writes 10.5.
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount + ta.getAmount())));
                        }
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    } else if (dialogFragment.fragmentType == 3 &&
                            dialogFragment.transferType == 1) {
                        // transfer between accounts
                        String[] cols = {"Accounts.balance"};
                        Uri uri1 = Uri.parse(""
                                + PieBudgetContentProvider.accountsUri + "/" + ta.getAccountId());
                        Cursor accountCursor = dialogFragment.getActivity().getContentResolver().query(
                                uri1, cols, null, null, null);
                        assert accountCursor != null;
                        double amount = 0;
                        if (accountCursor.moveToFirst()) {
                            amount = accountCursor.getDouble(accountCursor.getColumnIndex("balance"));
                        }
                        accountCursor.close();
                        uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" +
                                ta.getAccountId());
                        values = new ContentValues(1);
                        if (dialogFragment.fragmentType == 1 ||
                                (dialogFragment.fragmentType == 3 && !ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format(amount - ta.getAmount())));
                        } else if (dialogFragment.fragmentType == 2 ||
                                (dialogFragment.fragmentType == 3 && ta.isTransferFrom())) {
                            values.put("balance", Double.valueOf(DECIMAL_FORMAT.format
                                    (amount + ta.getAmount())));
                        }
                        dialogFragment.getActivity().getContentResolver().update(uri, values, null, null);
                    }
                }

            } else {
                // For a scheduled edit with no active subscription, the alarm for this id is
                // cancelled first and then requested again with the current scheduledDate.
                if (!PieBudgetApplication.isSubscriptionActive(dialogFragment.getActivity())) {
                    SchedulerService.cancelTransactionAlarm(dialogFragment.getActivity(),
                            dialogFragment.transactionId);
                    SchedulerService.scheduleTransaction(dialogFragment.getActivity(),
                            dialogFragment.transactionId, dialogFragment.scheduledDate);
                }
            }

            // Same currency toast as on create, with the update wording.
            if (dialogFragment.fragmentType == 3 && !proceed1) {
                if (dialogFragment.transferType == 1)
                    Toast.makeText(dialogFragment.getActivity(),
                            dialogFragment.getString(R.string.toast_transfer_accounts_multiple_currencies_update), Toast
                                    .LENGTH_LONG).show();
                else
                    Toast.makeText(dialogFragment.getActivity(),
                            dialogFragment.getString(R.string.toast_transfer_envelopes_multiple_currencies_update), Toast
                                    .LENGTH_LONG).show();
            }

            addedFirstAssociations.clear();
            addedSecondAssociations.clear();
            removedFirstAssociations.clear();
            removedSecondAssociations.clear();
            changedFirstAssociations.clear();
            changedSecondAssociations.clear();

        }

        // Reached only after a successful create or edit; every early return above leaves the
        // dialog open.
        dialogFragment.dismiss();
    }
}
