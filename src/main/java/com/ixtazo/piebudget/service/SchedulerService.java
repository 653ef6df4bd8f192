/*
 * Runs scheduled transactions as alarms. Each stored template gets a one-shot RTC_WAKEUP alarm
 * keyed by its id. When that alarm fires, this IntentService copies the template into a new
 * transaction, applies its amounts to the linked accounts and envelopes, and shows a notification.
 * scheduleAllTransactions and cancelAllTransactions walk the rows of the scheduled-transactions
 * query and call scheduleTransaction or cancelTransactionAlarm for each id; both build the same
 * Intent, so an alarm set by one is found by the other. After recording, processTransaction either
 * moves a recurring template's scheduled_date forward and sets the next alarm, or deletes a
 * one-off template.
 */
package com.ixtazo.piebudget.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.helper.NotificationHelper;
import com.ixtazo.piebudget.model.Event;
import com.ixtazo.piebudget.model.TransactionAssociation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * IntentService handles each delivered Intent on a single worker thread, one at a time, so two
 * alarms firing together are processed in turn rather than concurrently.
 */
public class SchedulerService extends IntentService {

    /**
     * Serves both as the worker thread name passed to IntentService and as the log tag.
     */
    private static final String logTag = SchedulerService.class.getSimpleName();

    public SchedulerService() {
        super(logTag);
    }

    /**
     * Sets an alarm for every row the scheduled-transactions query returns; an empty result sets
     * nothing. Because scheduleTransaction cancels before it sets, calling this again replaces
     * alarms rather than adding to them. onHandleIntent calls it for a "boot" intent.
     */
    public static void scheduleAllTransactions(Context context) {
        String[] projection = {
                "Transactions.id",
                "Transactions.scheduled_date"
        };

        Cursor cursor = context.getContentResolver().query(PieBudgetContentProvider.scheduledTransactionsUri, projection, null, null, null);

        assert cursor != null;
        if (cursor.moveToFirst()) {
            do {
                String transactionId = cursor.getString(cursor.getColumnIndex("id"));
                String scheduledDate = cursor.getString(cursor.getColumnIndex("scheduled_date"));
                scheduleTransaction(context, transactionId, scheduledDate);
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Counterpart of scheduleAllTransactions: cancels the alarm of each id the same query returns
     * and leaves the template rows untouched.
     */
    public static void cancelAllTransactions(Context context) {
        String[] projection = {
                "Transactions.id"
        };

        Cursor cursor = context.getContentResolver().query(PieBudgetContentProvider.scheduledTransactionsUri, projection, null, null, null);

        assert cursor != null;
        if (cursor.moveToFirst()) {
            do {
                String transactionId = cursor.getString(cursor.getColumnIndex("id"));
                cancelTransactionAlarm(context, transactionId);
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * PendingIntent matching compares action, data and component but not extras, so leaving out
     * the "type" extra still finds the alarm that scheduleTransaction set for the same id.
     */
    public static void cancelTransactionAlarm(Context context, String id) {
        Intent intent = new Intent(context, SchedulerService.class);
        // The id goes into both data and action so each transaction gets its own PendingIntent;
        // without it, intents for different ids would count as equal and overwrite one another.
        intent.setData(Uri.parse("com.ixtazo.piebudget.scheduler://transaction/" + id));
        intent.setAction(String.valueOf(id));
        intent.putExtra("transaction_id", id);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * scheduledDate must be "yyyy-MM-dd HH:mm:ss" in UTC, as it is stored.
     */
    public static void scheduleTransaction(Context context, String id, String scheduledDate) {
        Intent intent = new Intent(context, SchedulerService.class);
        intent.setData(Uri.parse("com.ixtazo.piebudget.scheduler://transaction/" + id));
        intent.setAction(String.valueOf(id));
        intent.putExtra("transaction_id", id);
        intent.putExtra("type", "transaction");

        // FLAG_ONE_SHOT makes this PendingIntent usable for a single send. Request code and flags
        // are those cancelTransactionAlarm uses, so it finds this alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one pending alarm per id, whether the call comes from an
        // edit, from scheduleAllTransactions or from a recurring reschedule.
        alarmManager.cancel(pendingIntent);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The stored text is read as UTC, so a stored time of 12:00:00 fires at noon UTC, which is
        // 13:00 on a device in a UTC+1 zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        // If parsing fails, the exception is only printed and cal keeps the current time from
        // Calendar.getInstance, so the alarm is set for now.
        try {
            cal.setTime(sdf.parse(scheduledDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date currentDate = cal.getTime();
        // The second formatter uses the device's default time zone, so the log line shows local
        // time.
        sdf = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.getDefault());
        String current = sdf.format(currentDate);
        Log.i(logTag, "Scheduling transaction for " + current);
        // RTC_WAKEUP counts wall-clock milliseconds and wakes the device; a time already past
        // fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only "transaction" and "boot" are acted on. A "boot" intent reschedules everything only
        // when isSubscriptionActive returns false, and any other type value does nothing.
        String type = intent.getStringExtra("type");
        assert type != null;
        if (type.equals("transaction")) {
            processTransaction(intent);
        } else if (type.equals("boot") && !PieBudgetApplication.isSubscriptionActive(getApplicationContext())) {
            scheduleAllTransactions(getApplicationContext());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(logTag, "Service created.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(logTag, "Service destroyed.");
    }

    /**
     * Reads the template named by the alarm's transaction_id and records one occurrence through
     * recordTransaction. It then either advances and reschedules the template (recurring_type
     * non-zero) or deletes it. The locals start at defaults, so a missing row leaves type null.
     */
    private void processTransaction(Intent intent) {
        String transactionId = intent.getStringExtra("transaction_id");
        double amount = 0.0;
        String color = null;
        String currency = null;
        boolean isPrimary = false;
        String name = null;
        int recurringPeriod = 0;
        int recurringType = 0;
        String scheduledDate = null;
        String type = null;

        String[] projection = {
                "Transactions.amount",
                "Transactions.color",
                "Transactions.currency",
                "Transactions.is_primary",
                "Transactions.name",
                "Transactions.recurring_period",
                "Transactions.recurring_type",
                "Transactions.scheduled_date",
                "Transactions.type"
        };

        Uri uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transactionId);

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        assert cursor != null;
        // The URI selects a single template by id, so only the first row is read.
        if (cursor.moveToFirst()) {
            amount = cursor.getDouble(cursor.getColumnIndex("amount"));
            color = cursor.getString(cursor.getColumnIndex("color"));
            currency = cursor.getString(cursor.getColumnIndex("currency"));
            isPrimary = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;
            name = cursor.getString(cursor.getColumnIndex("name"));
            recurringPeriod = cursor.getInt(cursor.getColumnIndex("recurring_period"));
            recurringType = cursor.getInt(cursor.getColumnIndex("recurring_type"));
            scheduledDate = cursor.getString(cursor.getColumnIndex("scheduled_date"));
            type = cursor.getString(cursor.getColumnIndex("type"));
        }

        cursor.close();

        // An alarm left from a template deleted since has nothing to record.
        if (type == null) {
            return;
        }

        recordTransaction(amount, color, currency, isPrimary, name, scheduledDate, transactionId, recurringType, type);

        // recurring_type 1, 2 and 3 step the date by recurringPeriod days, weeks or months. For
        // example, type 2 with period 2 moves the date 14 days on. Month steps clamp the day, so
        // day 31 lands on the last day of a shorter month.
        if (recurringType != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            try {
                // On a parse failure cal keeps the current time, so the next date is counted from
                // now.
                cal.setTime(sdf.parse(scheduledDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            switch (recurringType) {
                case 1:
                    cal.add(Calendar.DAY_OF_YEAR, recurringPeriod);
                    break;
                case 2:
                    cal.add(Calendar.WEEK_OF_YEAR, recurringPeriod);
                    break;
                case 3:
                    cal.add(Calendar.MONTH, recurringPeriod);
                    break;
            }

            // The new date is written back in the stored pattern so that scheduleTransaction and
            // later runs can parse it.
            String newScheduledDate = sdf.format(cal.getTime());

            uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transactionId);

            ContentValues values = new ContentValues(1);
            values.put("scheduled_date", newScheduledDate);

            // The row is updated before the new alarm is set so the stored date and the alarm
            // agree; a later scheduleAllTransactions then sets the same time.
            getContentResolver().update(uri, values, null, null);

            values = new ContentValues(4);
            values.put("action", Event.ACTION_UPDATE);
            values.put("type", Event.TYPE_TRANSACTION);
            values.put("type_id", transactionId);
            values.put("user_id", AppPreferences.getUserId(getApplicationContext()));

            getContentResolver().insert(PieBudgetContentProvider.eventsUri, values);

            scheduleTransaction(getApplicationContext(), transactionId, newScheduledDate);
        } else {
            uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transactionId);

            // A one-off template is removed once recorded, so scheduleAllTransactions will not set
            // it again.
            getContentResolver().delete(uri, null, null);

            ContentValues values = new ContentValues(4);
            values.put("action", Event.ACTION_DELETE);
            values.put("type", Event.TYPE_TRANSACTION);
            values.put("type_id", transactionId);
            values.put("user_id", AppPreferences.getUserId(getApplicationContext()));

            getContentResolver().insert(PieBudgetContentProvider.eventsUri, values);

            // The one-shot alarm has just fired; cancelling makes sure no alarm for this id stays
            // registered.
            cancelTransactionAlarm(getApplicationContext(), transactionId);
        }
    }

    /**
     * Creates the real transaction from the template fields, copies the template's association
     * rows onto it, and applies each association's amount to its account or envelope balance. The
     * now parameter receives the template's scheduled_date, which becomes created_at, so the
     * record carries the planned time rather than the moment the alarm ran.
     */
    private void recordTransaction(double amount, String color, String currency, boolean isPrimary, String name, String now, String sourceTransactionId, int recurringType, String type) {
        double accountBalance = 0.0;
        String accountCurrency = null;
        String accountId = null;
        String accountName = null;
        int accountPrivacy = 0;
        double envelopeBalance = 0.0;
        String envelopeCurrency = null;
        String envelopeId = null;
        String envelopeName = null;
        boolean isEnvelopeReset = false;
        boolean isEnvelopeSavings = false;
        double savingsBalance = 0.0;

        // Rounds every new balance to two decimals: format turns 6.667 into "6.67", which
        // Double.valueOf reads back, and keeps at most 13 integer digits. Locale.US fixes the
        // separator as '.', which Double.valueOf needs; a comma-decimal locale would produce text
        // it cannot parse.
        DecimalFormat formatter = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        formatter.setMaximumIntegerDigits(13);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);

        // A fresh UUID, so each run of the same template creates a separate transaction row.
        String transactionId = UUID.randomUUID().toString();
        Uri uri = PieBudgetContentProvider.transactionsUri;
        ContentValues values = new ContentValues(8);
        values.put("amount", amount);
        values.put("color", color);
        values.put("created_at", now);
        values.put("currency", currency);
        values.put("id", transactionId);
        values.put("name", name);
        values.put("type", type);
        values.put("user_id", AppPreferences.getUserId(getApplicationContext()));

        getContentResolver().insert(uri, values);

        values = new ContentValues(4);
        values.put("action", Event.ACTION_CREATE);
        values.put("type", Event.TYPE_TRANSACTION);
        values.put("type_id", transactionId);
        values.put("user_id", AppPreferences.getUserId(getApplicationContext()));

        getContentResolver().insert(PieBudgetContentProvider.eventsUri, values);

        List<TransactionAssociation> associations = new ArrayList<>();

        String[] projection = {
                "Transaction_associations.account_id",
                "Transaction_associations.amount",
                "Transaction_associations.envelope_id",
                "Transaction_associations.is_transfer_from"
        };

        // Associations are read from the source template, because the new transaction has none
        // yet.
        uri = Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri + "/" + sourceTransactionId);

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        // A template with no association rows records the transaction alone.
        if (cursor.moveToFirst()) do {
            String associationAccountId = cursor.getString(cursor.getColumnIndex("account_id"));
            double associationAmount = cursor.getDouble(cursor.getColumnIndex("amount"));
            String associationEnvelopeId = cursor.getString(cursor.getColumnIndex("envelope_id"));
            boolean isTransferFrom = cursor.getInt(cursor.getColumnIndex("is_transfer_from")) == 1;
            TransactionAssociation association = new TransactionAssociation();
            association.setAccountId(associationAccountId);
            association.setAmount(associationAmount);
            association.setEnvelopeId(associationEnvelopeId);
            association.setTransferFrom(isTransferFrom);
            associations.add(association);
        } while (cursor.moveToNext());

        cursor.close();

        // Move savings envelopes towards the end so they are processed after the reset envelopes
        if (type.equals("income") && isPrimary) {
            for (int i = 0; i < associations.size(); i++) {
                TransactionAssociation association = associations.get(i);
                if (association.getEnvelopeId() != null) {
                    projection = new String[]{
                            "Envelopes.is_savings"
                    };
                    uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + association.getEnvelopeId());
                    cursor = getContentResolver().query(uri, projection, null, null, null);
                    assert cursor != null;
                    boolean isSavings = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("is_savings")) == 1;
                    cursor.close();
                    if (isSavings) {
                        if (i != associations.size() - 1) {
                            TransactionAssociation lastAssociation = associations.get(associations.size() - 1);
                            if (lastAssociation.getEnvelopeId() != null) {
                                uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + lastAssociation.getEnvelopeId());
                                cursor = getContentResolver().query(uri, projection, null, null, null);
                                assert cursor != null;
                                isSavings = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("is_savings")) == 1;
                                cursor.close();
                                if (isSavings) {
                                    if (i != associations.size() - 2) {
                                        associations.set(i, associations.get(associations.size() - 2));
                                        associations.set(associations.size() - 2, association);
                                    } else {
                                        break;
                                    }
                                } else {
                                    associations.set(i, associations.get(associations.size() - 1));
                                    associations.set(associations.size() - 1, association);
                                }
                            } else {
                                associations.set(i, associations.get(associations.size() - 1));
                                associations.set(associations.size() - 1, association);
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // An association that has both ids only updates the account, because the account branch is
        // checked first.
        for (TransactionAssociation association : associations) {
            if (association.getAccountId() != null) {
                projection = new String[]{
                        "Accounts.balance",
                        "Accounts.currency",
                        "Accounts.name",
                        "Accounts.privacy"
                };
                uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + association.getAccountId());
                cursor = getContentResolver().query(uri, projection, null, null, null);
                assert cursor != null;
                if (cursor.moveToFirst()) {
                    accountBalance = cursor.getDouble(cursor.getColumnIndex("balance"));
                    // accountId and envelopeId stay null only until the first association with an
                    // existing row. That association alone sets the name, currency and privacy
                    // passed to the notification.
                    if (accountId == null && envelopeId == null) {
                        accountId = association.getAccountId();
                        accountCurrency = cursor.getString(cursor.getColumnIndex("currency"));
                        accountName = cursor.getString(cursor.getColumnIndex("name"));
                        accountPrivacy = cursor.getInt(cursor.getColumnIndex("privacy"));
                    }
                }

                cursor.close();

                // Each copied association row gets its own UUID and points at the new transaction.
                String targetTransactionId = UUID.randomUUID().toString();

                uri = PieBudgetContentProvider.transactionAssociationsUri;
                values = new ContentValues(5);
                values.put("account_id", association.getAccountId());
                values.put("amount", association.getAmount());
                values.put("id", targetTransactionId);
                values.put("transaction_id", transactionId);
                values.put("is_transfer_from", association.isTransferFrom());

                getContentResolver().insert(uri, values);

                values = new ContentValues(4);
                values.put("action", Event.ACTION_CREATE);
                values.put("type", Event.TYPE_TRANSACTION_ASSOCIATION);
                values.put("type_id", targetTransactionId);
                values.put("user_id", AppPreferences.getUserId(getApplicationContext()));

                getContentResolver().insert(PieBudgetContentProvider.eventsUri, values);

                uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + association.getAccountId());
                values = new ContentValues(1);
                // payment subtracts, income adds, and transfer subtracts on the is_transfer_from
                // side and adds on the other. For example, a balance of 100.00 with a payment of
                // 12.5 becomes 87.5.
                switch (type) {
                    case "payment":
                        values.put("balance", Double.valueOf(formatter.format(accountBalance - association.getAmount())));
                        break;
                    case "income":
                        values.put("balance", Double.valueOf(formatter.format(accountBalance + association.getAmount())));
                        break;
                    case "transfer":
                        if (association.isTransferFrom()) {
                            values.put("balance", Double.valueOf(formatter.format(accountBalance - association.getAmount())));
                        } else {
                            values.put("balance", Double.valueOf(formatter.format(accountBalance + association.getAmount())));
                        }
                        break;
                }

                getContentResolver().update(uri, values, null, null);
            } else if (association.getEnvelopeId() != null) {
                projection = new String[]{
                        "Envelopes.balance",
                        "Envelopes.currency",
                        "Envelopes.id",
                        "Envelopes.name",
                        "Envelopes.is_reset",
                        "Envelopes.is_savings"
                };
                uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + association.getEnvelopeId());
                cursor = getContentResolver().query(uri, projection, null, null, null);
                assert cursor != null;
                if (cursor.moveToFirst()) {
                    envelopeBalance = cursor.getDouble(cursor.getColumnIndex("balance"));
                    if (accountId == null && envelopeId == null) {
                        envelopeId = association.getEnvelopeId();
                        envelopeCurrency = cursor.getString(cursor.getColumnIndex("currency"));
                        envelopeName = cursor.getString(cursor.getColumnIndex("name"));
                    }
                    // is_reset and is_savings are read for every envelope, not only the first,
                    // because the leftover handling below needs them for each association.
                    isEnvelopeReset = cursor.getInt(cursor.getColumnIndex("is_reset")) == 1;
                    isEnvelopeSavings = cursor.getInt(cursor.getColumnIndex("is_savings")) == 1;
                }

                cursor.close();

                double am = association.getAmount();

                // Leftovers of reset envelopes are collected and added to the next savings envelope
                if (type.equals("income") && isPrimary && recurringType != 0) {
                    // A reset envelope's allocation is cut by its current balance, so the balance
                    // ends equal to the allocation, and that balance joins savingsBalance.
                    // Example: a reset envelope at 30 with allocation 100 gets am 70 and ends at
                    // 100, with savingsBalance 30; a later savings envelope at 200 with allocation
                    // 50 gets am 80 and ends at 280.
                    if (isEnvelopeReset) {
                        am = Double.valueOf(formatter.format(am - envelopeBalance));
                        savingsBalance += envelopeBalance;
                    }
                    if (isEnvelopeSavings) {
                        am += savingsBalance;
                    }
                }

                String targetTransactionId = UUID.randomUUID().toString();

                uri = PieBudgetContentProvider.transactionAssociationsUri;
                values = new ContentValues(5);
                // The stored association keeps the template's amount; am only changes the envelope
                // balance below.
                values.put("amount", association.getAmount());
                values.put("envelope_id", association.getEnvelopeId());
                values.put("id", targetTransactionId);
                values.put("transaction_id", transactionId);
                values.put("is_transfer_from", association.isTransferFrom());

                getContentResolver().insert(uri, values);

                values = new ContentValues(4);
                values.put("action", Event.ACTION_CREATE);
                values.put("type", Event.TYPE_TRANSACTION_ASSOCIATION);
                values.put("type_id", targetTransactionId);
                values.put("user_id", AppPreferences.getUserId(getApplicationContext()));

                getContentResolver().insert(PieBudgetContentProvider.eventsUri, values);

                uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + association.getEnvelopeId());
                values = new ContentValues(1);
                switch (type) {
                    case "payment":
                        values.put("balance", Double.valueOf(formatter.format(envelopeBalance - association.getAmount())));
                        break;
                    case "income":
                        values.put("balance", Double.valueOf(formatter.format(envelopeBalance + am)));
                        break;
                    case "transfer":
                        if (association.isTransferFrom()) {
                            values.put("balance", Double.valueOf(formatter.format(envelopeBalance - association.getAmount())));
                        } else {
                            values.put("balance", Double.valueOf(formatter.format(envelopeBalance + association.getAmount())));
                        }
                        break;
                }

                getContentResolver().update(uri, values, null, null);

                // Collected leftovers go to a single savings envelope: after it is credited the
                // pool restarts at zero, so later reset envelopes feed the next savings envelope.
                if (isEnvelopeSavings) {
                    savingsBalance = 0.0;
                }
            }
        }

        // The account's name and currency are used, falling back to the envelope's when the first
        // matched association was an envelope. If no association row matched, these arguments are
        // null and privacy stays 0.
        NotificationHelper.showRecurringTransactionNotification(getApplicationContext(), accountId, accountPrivacy, envelopeId, currency, accountCurrency != null ? accountCurrency : envelopeCurrency, accountName != null ? accountName : envelopeName, amount, transactionId, name, type, AppPreferences.getUserId(getApplicationContext()));
    }
}
