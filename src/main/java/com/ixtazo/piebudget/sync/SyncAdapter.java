/*
 * Keeps the local content provider and the server in step for each signed-in user, and is run by
 * the Android sync framework. onPerformSync first downloads for a user, either as a full
 * initializer snapshot that is bulk-inserted table by table, or as a list of server events. The
 * insert, update and delete helpers apply those events one by one to accounts, envelopes,
 * transactions, their associations and users. Helpers that handle transaction associations also
 * move the stored account or envelope balance, but only for transactions with no scheduled date,
 * and they round each result to two decimals. The adapter then uploads the events queued locally
 * in the events table, oldest _id first, and deletes each one once it is handled; on a conflict it
 * gives the local row a new UUID and requeues the event.
 */
package com.ixtazo.piebudget.sync;

import com.octo.android.robospice.SpiceManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.account.AccountAuthenticator;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.helper.NotificationHelper;
import com.ixtazo.piebudget.model.Account;
import com.ixtazo.piebudget.model.Envelope;
import com.ixtazo.piebudget.model.Event;
import com.ixtazo.piebudget.model.InitializerContainer;
import com.ixtazo.piebudget.model.Invite;
import com.ixtazo.piebudget.model.PurchaseRecord;
import com.ixtazo.piebudget.model.Transaction;
import com.ixtazo.piebudget.model.TransactionAssociation;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.service.SchedulerService;
import com.ixtazo.piebudget.service.SpiceService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.json.JSONException;

/**
 * Sync adapter whose onPerformSync does all the work. The private helpers each turn one server
 * model object or id into provider inserts, updates or deletes. None of them calls ApiClient;
 * every server call is made from onPerformSync itself.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = SyncAdapter.class.getSimpleName();

    /**
     * Taken from the context given to the constructor and shared by every helper. All reads and
     * writes go through it rather than through the provider client handed to onPerformSync, so the
     * provider URIs are the only link between this class and the database.
     */
    private ContentResolver resolver;

    /**
     * Both flags go straight to the framework. With allowParallelSyncs set, the framework may run
     * syncs for different accounts at the same time, and apart from the resolver no helper keeps
     * state in fields between calls.
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);

        resolver = context.getContentResolver();
    }

    /**
     * Asks the framework to schedule a sync for the system account found for userId. The authority
     * string must match the one the content provider and this adapter are registered under. The
     * bundle carries the flags that onPerformSync reads, such as download_initializer,
     * set_up_user, show_notification and upload_only_created.
     */
    public static void requestSync(Context context, String userId, Bundle bundle) {
        ContentResolver.requestSync(AccountAuthenticator.getAccountByUserId(context, userId), "com.ixtazo.piebudget.contentprovider", bundle);
    }

    /**
     * Inserts an account from a server create event. Its balance always starts at 0 rather than at
     * a server value; later association create events raise or lower it through
     * insertTransactionAssociation. Apart from balance, the seven columns match those written by
     * bulkInsertAccounts.
     */
    private void insertAccount(Account account) {
        Uri uri = PieBudgetContentProvider.accountsUri;

        ContentValues values = new ContentValues(7);
        values.put("balance", 0);
        values.put("color", account.getColor());
        values.put("currency", account.getCurrency());
        values.put("id", account.getId());
        values.put("name", account.getName());
        values.put("privacy", account.getPrivacy());
        values.put("user_id", account.getUserId());

        resolver.insert(uri, values);
    }

    /**
     * Mirrors insertAccount for envelopes: the balance starts at 0 and is moved later only by
     * association events. The two flags are stored as 1 or 0 because the upload pass reads them
     * back with getInt(...) == 1. parent_id and parent_type are copied as sent.
     */
    private void insertEnvelope(Envelope envelope) {
        Uri uri = PieBudgetContentProvider.envelopesUri;

        ContentValues values = new ContentValues(10);
        values.put("balance", 0);
        values.put("budget", envelope.getBudget());
        values.put("color", envelope.getColor());
        values.put("currency", envelope.getCurrency());
        values.put("id", envelope.getId());
        values.put("name", envelope.getName());
        values.put("parent_id", envelope.getParentId());
        values.put("parent_type", envelope.getParentType());
        values.put("is_reset", envelope.isReset() ? 1 : 0);
        values.put("is_savings", envelope.isSavings() ? 1 : 0);

        resolver.insert(uri, values);
    }

    /**
     * Puts a queued event back at the end of the queue under the new id its row got after a
     * conflict.
     */
    private void requeueEvent(long eventId, int action, int type, String typeId, String userId) {
        // Deleting the row and inserting a fresh one, rather than updating type_id in place, is
        // what gives the event a new _id. The provider assigns that _id, and the upload pass
        // orders the queue by it.
        resolver.delete(Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId), null, null);
        // Only the columns the upload pass needs are copied: action, type, type_id, and user_id,
        // which the per-user events URI filters on.
        ContentValues values = new ContentValues(4);
        values.put("action", action);
        values.put("type", type);
        values.put("type_id", typeId);
        values.put("user_id", userId);
        resolver.insert(PieBudgetContentProvider.eventsUri, values);
    }

    /**
     * Applies a purchase record event for the user carried in the event. The preferences and that
     * user's row both get the promo code, end date and name from the user's last purchase record.
     * A create then shows an activation notice and cancels all scheduled transactions. A delete
     * shows an expiry or deactivation notice and schedules all transactions again. Any other
     * action only stores the three values.
     */
    private void handleSubscriptionEvent(Event event, User user) {
        PurchaseRecord purchaseRecord = user.getLastPurchaseRecord();

        AppPreferences.setPromoCode(getContext(), purchaseRecord.getPromoCode());
        AppPreferences.setPremiumEndDate(getContext(), purchaseRecord.getEndDate());
        AppPreferences.setSubscriptionName(getContext(), purchaseRecord.getName());

        Uri uri = Uri.parse(PieBudgetContentProvider.usersUri + "/" + user.getId());

        ContentValues values = new ContentValues(3);
        values.put("promo_code", purchaseRecord.getPromoCode());
        values.put("subscription_end_date", purchaseRecord.getEndDate());
        values.put("subscription_name", purchaseRecord.getName());

        resolver.update(uri, values, null, null);

        // The record's type string picks the message: promo_code or subscription. Any other type
        // shows no notification but still cancels or reschedules the transactions below.
        switch (event.getAction()) {
            case Event.ACTION_CREATE:
                if (purchaseRecord.getType().equals("promo_code")) {
                    NotificationHelper.showPromoCodeActivatedNotification(getContext());
                } else if (purchaseRecord.getType().equals("subscription")) {
                    NotificationHelper.showSubscriptionActivatedNotification(getContext());
                }

                // Cancelling all transactions on a create and rescheduling them on a delete is the
                // only difference between the two actions apart from the message. SchedulerService
                // decides what that means for each transaction.
                SchedulerService.cancelAllTransactions(getContext());
                break;
            case Event.ACTION_DELETE:
                if (purchaseRecord.getType().equals("promo_code")) {
                    NotificationHelper.showPromoCodeExpiredNotification(getContext());
                } else if (purchaseRecord.getType().equals("subscription")) {
                    NotificationHelper.showSubscriptionDeactivatedNotification(getContext());
                }

                SchedulerService.scheduleAllTransactions(getContext());
                break;
        }
    }

    /**
     * Inserts a transaction from a server create event and leaves every balance alone; balances
     * move only when its associations arrive. A null scheduled_date is what later lets those
     * associations change account or envelope balances.
     */
    private void insertTransaction(Transaction transaction) {
        Uri uri = PieBudgetContentProvider.transactionsUri;

        ContentValues values = new ContentValues(12);
        values.put("amount", transaction.getAmount());
        values.put("color", transaction.getColor());
        values.put("created_at", transaction.getCreatedAt());
        values.put("currency", transaction.getCurrency());
        values.put("id", transaction.getId());
        values.put("is_primary", transaction.isPrimary() ? 1 : 0);
        values.put("name", transaction.getName());
        values.put("recurring_period", transaction.getRecurringPeriod());
        values.put("recurring_type", transaction.getRecurringType());
        values.put("scheduled_date", transaction.getScheduledDate());

        values.put("type", transaction.getType());
        values.put("user_id", transaction.getUserId());

        resolver.insert(uri, values);
    }

    /**
     * Stores one association and, when its transaction has no scheduled date, moves the balance of
     * the linked account or envelope. It reads the transaction first, so the transaction should
     * already be stored. If it is not, scheduledDate stays the empty string and no balance
     * changes. Example: an income of 25 on an account at 100 gives 125, a payment of 25 gives 75,
     * and a transfer subtracts on the from side and adds on the other.
     */
    private void insertTransactionAssociation(TransactionAssociation transactionAssociation) {
        // Rounds each new balance to two decimals. Locale.US fixes the decimal separator as a dot
        // so that Double.valueOf can parse the text. The pattern has no grouping separators, and
        // at most 13 integer digits are kept. Example: 1.1 + 2.2 gives 3.3000000000000003, which
        // is formatted as 3.30 and parsed back as 3.3.
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        df.setMaximumIntegerDigits(13);
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        // The defaults are empty strings, not null. A null scheduled_date is the signal to move a
        // balance, so a transaction that is not stored must not look like an unscheduled one.
        String scheduledDate = "", type = "";
        String[] projection = {"Transactions.scheduled_date", "Transactions.type"};
        Uri uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transactionAssociation.getTransactionId());

        Cursor cursor = resolver.query(uri, projection, null, null, null);

        assert cursor != null;

        if (cursor.moveToFirst()) {
            scheduledDate = cursor.getString(cursor.getColumnIndex("scheduled_date"));
            type = cursor.getString(cursor.getColumnIndex("type"));
        }

        cursor.close();

        uri = PieBudgetContentProvider.transactionAssociationsUri;

        ContentValues values = new ContentValues(5);
        // Only one of account_id and envelope_id is written. When both are present the account
        // wins and the envelope id is not stored.
        if (transactionAssociation.getAccountId() != null) {
            values.put("account_id", transactionAssociation.getAccountId());
        } else if (transactionAssociation.getEnvelopeId() != null) {
            values.put("envelope_id", transactionAssociation.getEnvelopeId());
        }

        values.put("amount", transactionAssociation.getAmount());
        values.put("id", transactionAssociation.getId());
        values.put("transaction_id", transactionAssociation.getTransactionId());
        // is_transfer_from is put as a boolean; code that reads it later compares the stored
        // integer with 1.
        values.put("is_transfer_from", transactionAssociation.isTransferFrom());

        // The association row is written before any balance change, and it is written whatever the
        // scheduled date is.
        resolver.insert(uri, values);

        // Balances are only changed for transactions without a scheduled date
        if (scheduledDate == null) {
            double balance;

            // The account branch and the envelope branch differ only in the table. Each reads the
            // current balance, and when the target row is missing nothing is written.
            if (transactionAssociation.getAccountId() != null) {
                String[] projection2 = {"Accounts.balance"};
                Uri uri2 = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + transactionAssociation.getAccountId());

                cursor = resolver.query(uri2, projection2, null, null, null);

                assert cursor != null;

                if (cursor.moveToFirst()) {
                    balance = cursor.getDouble(cursor.getColumnIndex("balance"));

                    ContentValues values2 = new ContentValues(1);

                    // The transaction's type sets the sign: income adds, payment subtracts, and
                    // transfer subtracts on the from side and adds on the receiving side. Example:
                    // a transfer of 10 into an account at 40 gives 50.
                    switch (type) {
                        case "income":
                            values2.put("balance", Double.valueOf(df.format(balance + transactionAssociation.getAmount())));
                            break;
                        case "payment":
                            values2.put("balance", Double.valueOf(df.format(balance - transactionAssociation.getAmount())));
                            break;
                        case "transfer":
                            if (transactionAssociation.isTransferFrom()) {
                                values2.put("balance", Double.valueOf(df.format(balance - transactionAssociation.getAmount())));
                            } else {
                                values2.put("balance", Double.valueOf(df.format(balance + transactionAssociation.getAmount())));
                            }
                            break;
                    }

                    resolver.update(uri2, values2, null, null);
                }

                cursor.close();
            } else if (transactionAssociation.getEnvelopeId() != null) {
                String[] projection2 = {"Envelopes.balance"};
                Uri uri2 = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + transactionAssociation.getEnvelopeId());

                cursor = resolver.query(uri2, projection2, null, null, null);

                assert cursor != null;

                if (cursor.moveToFirst()) {
                    balance = cursor.getDouble(cursor.getColumnIndex("balance"));

                    ContentValues values2 = new ContentValues(1);

                    switch (type) {
                        case "income":
                            values2.put("balance", Double.valueOf(df.format(balance + transactionAssociation.getAmount())));
                            break;
                        case "payment":
                            values2.put("balance", Double.valueOf(df.format(balance - transactionAssociation.getAmount())));
                            break;
                        case "transfer":
                            if (transactionAssociation.isTransferFrom()) {
                                values2.put("balance", Double.valueOf(df.format(balance - transactionAssociation.getAmount())));
                            } else {
                                values2.put("balance", Double.valueOf(df.format(balance + transactionAssociation.getAmount())));
                            }
                            break;
                    }

                    resolver.update(uri2, values2, null, null);
                }

                cursor.close();
            }
        }
    }

    /**
     * Inserts a user from a server create event. Unlike bulkInsertUsers, it does not write
     * invites_count. The subscription columns are added only for the signed-in user, meaning the
     * id stored in preferences, and only when that user has a purchase record; for any other user
     * those columns are left out.
     */
    private void insertUser(User user) {
        Uri uri = PieBudgetContentProvider.usersUri;

        ContentValues values = new ContentValues(12);
        values.put("currency", user.getCurrency());
        values.put("email", user.getEmail());
        values.put("house_id", user.getHouseId());
        values.put("first_name", user.getFirstName());
        values.put("id", user.getId());
        values.put("image_url", user.getImageUrl());
        values.put("image_url_small", user.getImageUrlSmall());
        values.put("is_set_up", user.isSetUp());
        values.put("last_name", user.getLastName());

        if (user.getId().equals(AppPreferences.getUserId(getContext())) && user.getLastPurchaseRecord() != null) {
            PurchaseRecord purchaseRecord = user.getLastPurchaseRecord();

            values.put("promo_code", purchaseRecord.getPromoCode());
            values.put("subscription_end_date", purchaseRecord.getEndDate());
            values.put("subscription_name", purchaseRecord.getName());
        }

        resolver.insert(uri, values);
    }

    /**
     * Removes an account, plus each transaction listed for it under accountTransactionsUri whose
     * association lookup returns exactly one row. Transactions with more rows are kept. No
     * balances are adjusted here.
     */
    private void deleteAccount(String accountId) {
        // The account's transactions are listed and handled before the account row itself is
        // deleted at the end.
        Uri uri = Uri.parse(PieBudgetContentProvider.accountTransactionsUri + "/" + accountId);
        String[] projection = {"current_transactions.id"};
        String transactionId;
        String selection;

        Cursor cursor = resolver.query(uri, projection, null, null, null);

        assert cursor != null;

        if (cursor.moveToFirst()) {
            do {
                transactionId = cursor.getString(cursor.getColumnIndex("id"));
                uri = Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri + "/" + transactionId);

                // A null projection returns all association columns, but only the row count is
                // used.
                Cursor cursor2 = resolver.query(uri, null, null, null, null);

                if (cursor2.getCount() == 1) {
                    uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transactionId);
                    selection = null;

                    resolver.delete(uri, selection, null);
                }

                cursor2.close();
            } while (cursor.moveToNext());
        }

        cursor.close();

        uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + accountId);
        resolver.delete(uri, null, null);
    }

    /**
     * Signs the device out when the deleted user is the user being synced; a delete event for any
     * other user id changes nothing. The steps run in this order: remove the system account for
     * the user id stored in preferences, clear the provider's data, empty the request cache, then
     * reset the preferences to first-run values.
     */
    private void clearUserData(String userId, String accountId) {
        if (accountId.equals(userId)) {
            AccountAuthenticator.removeAccountByUserId(getContext(), AppPreferences.getUserId(getContext()));

            PieBudgetContentProvider.clearAllData(getContext());

            // A new SpiceManager is started here only so that everything in its cache can be
            // removed.
            SpiceManager spiceManager = new SpiceManager(SpiceService.class);
            spiceManager.start(getContext());
            spiceManager.removeAllDataFromCache();

            AppPreferences.clearAuthToken(getContext());
            // After sign-out the currency preference is USD, the user, subscription and house
            // values are null, and the first-run and set-up flags are put back to their starting
            // values.
            AppPreferences.setCurrency(getContext(), "USD");
            AppPreferences.setUserId(getContext(), null);
            AppPreferences.setPromoCode(getContext(), null);
            AppPreferences.setPremiumEndDate(getContext(), null);
            AppPreferences.setSubscriptionName(getContext(), null);
            AppPreferences.setFirstRun(getContext(), true);
            AppPreferences.setSetUp(getContext(), false);
            AppPreferences.setHouseId(getContext(), null);
        }
    }

    /**
     * Writes the initializer's accounts in one bulkInsert call. Unlike insertAccount, it keeps the
     * server's balance, and bulkInsertTransactionAssociations moves no balance afterwards. An
     * empty list gives an empty array and inserts nothing.
     */
    private void bulkInsertAccounts(List<Account> accounts) {
        // The array is sized to the list and filled in list order through i.
        ContentValues[] values = new ContentValues[accounts.size()];
        int i = 0;
        ContentValues values2;

        for (Account account : accounts) {
            values2 = new ContentValues(7);
            values2.put("balance", account.getBalance());
            values2.put("color", account.getColor());
            values2.put("currency", account.getCurrency());
            values2.put("id", account.getId());
            values2.put("name", account.getName());
            values2.put("privacy", account.getPrivacy());
            values2.put("user_id", account.getUserId());

            values[i] = values2;

            i++;
        }

        resolver.bulkInsert(PieBudgetContentProvider.accountsUri, values);
    }

    /**
     * Copies only name and privacy from a server update. Color, currency, balance and owner keep
     * their stored values.
     */
    private void updateAccount(Account account) {
        Uri uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + account.getId());

        ContentValues values = new ContentValues(2);
        values.put("name", account.getName());
        values.put("privacy", account.getPrivacy());

        resolver.update(uri, values, null, null);
    }

    /**
     * Copies budget, name and the two flags. Balance, color, currency and parent keep their stored
     * values, so a server update here never resets a balance.
     */
    private void updateEnvelope(Envelope envelope) {
        Uri uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + envelope.getId());

        ContentValues values = new ContentValues(4);
        values.put("budget", envelope.getBudget());
        values.put("name", envelope.getName());
        values.put("is_reset", envelope.isReset() ? 1 : 0);
        values.put("is_savings", envelope.isSavings() ? 1 : 0);

        resolver.update(uri, values, null, null);
    }

    /**
     * Copies amount, primary flag, name, recurrence and scheduled date. A changed amount here
     * moves no balance, because balances follow the associations' amounts, which arrive in their
     * own update events. Setting or clearing scheduled_date also leaves balances as they are.
     */
    private void updateTransaction(Transaction transaction) {
        Uri uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transaction.getId());

        ContentValues values = new ContentValues(6);
        values.put("amount", transaction.getAmount());
        values.put("is_primary", transaction.isPrimary() ? 1 : 0);
        values.put("name", transaction.getName());
        values.put("recurring_period", transaction.getRecurringPeriod());
        values.put("recurring_type", transaction.getRecurringType());
        values.put("scheduled_date", transaction.getScheduledDate());

        resolver.update(uri, values, null, null);
    }

    /**
     * Applies a server change to an association's target or amount and moves balances to match. It
     * reads the stored association before overwriting it, so the old target, the old amount and
     * the transfer side are known, and then writes the new target and amount. For an unscheduled
     * transaction it either applies the difference on the same target, or takes the old amount off
     * the old target and puts the new amount on the new one.
     */
    private void updateTransactionAssociation(TransactionAssociation transactionAssociation) {
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        df.setMaximumIntegerDigits(13);
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        // Defaults for the stored association's values. The zero-row check below returns before
        // they could be used unread.
        String accountId = "", scheduledDate, type, envelopeId = "";
        double amount = 0.0d, balance;
        boolean isTransferFrom = false;

        String[] projection = {"Transaction_associations.account_id",
                "Transaction_associations.amount",
                "Transaction_associations.envelope_id",
                "Transaction_associations.is_transfer_from"
        };
        Uri uri = Uri.parse(PieBudgetContentProvider.transactionAssociationsUri + "/" + transactionAssociation.getId());

        Cursor cursor = resolver.query(uri, projection, null, null, null);

        if (cursor.getCount() == 0) {
            // An association not stored here (another device's private account, or an echo of
            // this device's own change) has nothing to reverse.
            cursor.close();
            return;
        }
        if (cursor.moveToFirst()) {
            accountId = cursor.getString(cursor.getColumnIndex("account_id"));
            amount = cursor.getDouble(cursor.getColumnIndex("amount"));
            envelopeId = cursor.getString(cursor.getColumnIndex("envelope_id"));
            isTransferFrom = cursor.getInt(cursor.getColumnIndex("is_transfer_from")) == 1;
        }

        cursor.close();

        // The stored transaction supplies the scheduled date and the type. The type sets the sign
        // both for reversing the old amount and for applying the new one.
        projection = new String[]{
                "Transactions.scheduled_date",
                "Transactions.type"
        };
        uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transactionAssociation.getTransactionId());

        cursor = resolver.query(uri, projection, null, null, null);

        assert cursor != null;

        if (cursor.moveToFirst()) {
            scheduledDate = cursor.getString(cursor.getColumnIndex("scheduled_date"));
            type = cursor.getString(cursor.getColumnIndex("type"));
        } else {
            // A transaction not stored here moved no balance, so none is moved back (as in
            // insertTransactionAssociation).
            scheduledDate = "";
            type = "";
        }

        cursor.close();

        // Only the target and amount are updated; is_transfer_from and transaction_id keep their
        // stored values. The stored transfer side is used for both halves of the balance change.
        ContentValues values = new ContentValues(2);
        if (transactionAssociation.getAccountId() != null) {
            values.put("account_id", transactionAssociation.getAccountId());
        } else if (transactionAssociation.getEnvelopeId() != null) {
            values.put("envelope_id", transactionAssociation.getEnvelopeId());
        }

        values.put("amount", transactionAssociation.getAmount());

        uri = Uri.parse(PieBudgetContentProvider.transactionAssociationsUri + "/" + transactionAssociation.getId());
        resolver.update(uri, values, null, null);

        assert type != null;

        if (scheduledDate == null) {
            // Which branch runs depends on the new association's kind of target. The old target is
            // looked up by the id read from the stored row.
            if (transactionAssociation.getAccountId() != null) {
                String[] projection2 = {
                        "Accounts.balance"
                };
                Uri uri2;

                // balance holds the old account's balance and balance2 the new account's. Both are
                // read before either is written, and a missing row counts as 0.
                uri2 = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + accountId);

                cursor = resolver.query(uri2, projection2, null, null, null);

                assert cursor != null;

                if (cursor.moveToFirst()) {
                    balance = cursor.getDouble(cursor.getColumnIndex("balance"));
                } else {
                    balance = 0.0;
                }

                cursor.close();

                String[] projection3 = {
                        "Accounts.balance"
                };
                Uri uri3;

                uri3 = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + transactionAssociation.getAccountId());

                cursor = resolver.query(uri3, projection3, null, null, null);

                assert cursor != null;

                double balance2;
                if (cursor.moveToFirst()) {
                    balance2 = cursor.getDouble(cursor.getColumnIndex("balance"));
                } else {
                    balance2 = 0.0;
                }

                cursor.close();

                // Same account: work is needed only when the amount changed, and the difference is
                // applied in one write. Example: a payment stored as 30 on an account at 100 and
                // updated to 45 gives 100 + 30 - 45 = 85; an income would give 100 - 30 + 45 =
                // 115.
                if (transactionAssociation.getAccountId().equals(accountId)) {
                    if (transactionAssociation.getAmount() != amount) {
                        uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + accountId);

                        ContentValues values2 = new ContentValues(1);

                        switch (type) {
                            case "income":
                                values2.put("balance", Double.valueOf(df.format(balance - amount + transactionAssociation.getAmount())));
                                break;
                            case "payment":
                                values2.put("balance", Double.valueOf(df.format(balance + amount - transactionAssociation.getAmount())));
                                break;
                            case "transfer":
                                if (isTransferFrom) {
                                    values2.put("balance", Double.valueOf(df.format(balance + amount - transactionAssociation.getAmount())));
                                } else {
                                    values2.put("balance", Double.valueOf(df.format(balance - amount + transactionAssociation.getAmount())));
                                }
                                break;
                        }

                        resolver.update(uri, values2, null, null);
                    }
                } else {
                    // Different account: the old amount is reversed on the old account and the new
                    // amount is applied to the new one. Example: a payment moved from an account
                    // at 100 (old amount 30) to one at 200 (new amount 45) sets them to 130 and
                    // 155.
                    uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + accountId);

                    ContentValues values2 = new ContentValues(1);

                    switch (type) {
                        case "income":
                            values2.put("balance", Double.valueOf(df.format(balance - amount)));
                            break;
                        case "payment":
                            values2.put("balance", Double.valueOf(df.format(balance + amount)));
                            break;
                        case "transfer":
                            if (isTransferFrom) {
                                values2.put("balance", Double.valueOf(df.format(balance + amount)));
                            } else {
                                values2.put("balance", Double.valueOf(df.format(balance - amount)));
                            }
                            break;
                    }

                    // The old account is written before the new one. balance2 was read earlier, so
                    // the second write does not depend on the first.
                    resolver.update(uri, values2, null, null);

                    uri2 = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + transactionAssociation.getAccountId());

                    ContentValues values3 = new ContentValues(1);
                    switch (type) {
                        case "income":
                            values3.put("balance", Double.valueOf(df.format(balance2 + transactionAssociation.getAmount())));
                            break;
                        case "payment":
                            values3.put("balance", Double.valueOf(df.format(balance2 - transactionAssociation.getAmount())));
                            break;
                        case "transfer":
                            if (isTransferFrom) {
                                values3.put("balance", Double.valueOf(df.format(balance2 - transactionAssociation.getAmount())));
                            } else {
                                values3.put("balance", Double.valueOf(df.format(balance2 + transactionAssociation.getAmount())));
                            }
                            break;
                    }

                    resolver.update(uri2, values3, null, null);
                }
            } else if (transactionAssociation.getEnvelopeId() != null) {
                String[] projection2 = {
                        "Envelopes.balance"
                };
                Uri uri2;

                uri2 = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + envelopeId);

                cursor = resolver.query(uri2, projection2, null, null, null);

                assert cursor != null;

                if (cursor.moveToFirst()) {
                    balance = cursor.getDouble(cursor.getColumnIndex("balance"));
                } else {
                    balance = 0.0;
                }

                cursor.close();

                String[] projection3 = {
                        "Envelopes.balance"
                };
                Uri uri3;

                uri3 = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + transactionAssociation.getEnvelopeId());

                cursor = resolver.query(uri3, projection3, null, null, null);

                assert cursor != null;

                double balance2;
                if (cursor.moveToFirst()) {
                    balance2 = cursor.getDouble(cursor.getColumnIndex("balance"));
                } else {
                    balance2 = 0.0;
                }

                cursor.close();

                if (transactionAssociation.getEnvelopeId().equals(envelopeId)) {
                    if (transactionAssociation.getAmount() != amount) {
                        uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + envelopeId);

                        ContentValues values2 = new ContentValues(1);

                        switch (type) {
                            case "income":
                                values2.put("balance", Double.valueOf(df.format(balance - amount + transactionAssociation.getAmount())));
                                break;
                            case "payment":
                                values2.put("balance", Double.valueOf(df.format(balance + amount - transactionAssociation.getAmount())));
                                break;
                            case "transfer":
                                if (isTransferFrom) {
                                    values2.put("balance", Double.valueOf(df.format(balance + amount - transactionAssociation.getAmount())));
                                } else {
                                    values2.put("balance", Double.valueOf(df.format(balance - amount + transactionAssociation.getAmount())));
                                }
                                break;
                        }

                        resolver.update(uri, values2, null, null);
                    }
                } else {
                    uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + envelopeId);

                    ContentValues values2 = new ContentValues(1);

                    switch (type) {
                        case "income":
                            values2.put("balance", Double.valueOf(df.format(balance - amount)));
                            break;
                        case "payment":
                            values2.put("balance", Double.valueOf(df.format(balance + amount)));
                            break;
                        case "transfer":
                            if (isTransferFrom) {
                                values2.put("balance", Double.valueOf(df.format(balance + amount)));
                            } else {
                                values2.put("balance", Double.valueOf(df.format(balance - amount)));
                            }
                            break;
                    }

                    resolver.update(uri, values2, null, null);

                    uri2 = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + transactionAssociation.getEnvelopeId());

                    ContentValues values3 = new ContentValues(1);
                    switch (type) {
                        case "income":
                            values3.put("balance", Double.valueOf(df.format(balance2 + transactionAssociation.getAmount())));
                            break;
                        case "payment":
                            values3.put("balance", Double.valueOf(df.format(balance2 - transactionAssociation.getAmount())));
                            break;
                        case "transfer":
                            if (isTransferFrom) {
                                values3.put("balance", Double.valueOf(df.format(balance2 - transactionAssociation.getAmount())));
                            } else {
                                values3.put("balance", Double.valueOf(df.format(balance2 + transactionAssociation.getAmount())));
                            }
                            break;
                    }

                    resolver.update(uri2, values3, null, null);
                }
            }
        }
    }

    /**
     * For the signed-in user, currency and house id are also copied into the preferences. The
     * invite count preference changes only when the server sends a positive count, so a zero keeps
     * the last stored count. The row always gets all nine columns, including invites_count exactly
     * as sent.
     */
    private void updateUser(User user) {
        if (user.getId().equals(AppPreferences.getUserId(getContext()))) {
            AppPreferences.setCurrency(getContext(), user.getCurrency());
            AppPreferences.setHouseId(getContext(), user.getHouseId());

            if (user.getInvitesCount() > 0) {
                AppPreferences.setInvitesCount(getContext(), user.getInvitesCount());
            }
        }

        Uri uri = Uri.parse(PieBudgetContentProvider.usersUri + "/" + user.getId());

        ContentValues values = new ContentValues(9);
        values.put("currency", user.getCurrency());
        values.put("email", user.getEmail());
        values.put("first_name", user.getFirstName());
        values.put("house_id", user.getHouseId());
        values.put("image_url", user.getImageUrl());
        values.put("image_url_small", user.getImageUrlSmall());
        values.put("invites_count", user.getInvitesCount());
        values.put("is_set_up", user.isSetUp());
        values.put("last_name", user.getLastName());

        resolver.update(uri, values, null, null);
    }

    /**
     * Removes an envelope, plus each transaction listed under envelopeTransactionsUri for it whose
     * association lookup returns exactly one row. Balances are not adjusted.
     */
    private void deleteEnvelope(String envelopeId) {
        // Uses the same loop as deleteAccount, but lists the transactions through the envelope's
        // transactions URI before the envelope row is deleted.
        Uri uri = Uri.parse(PieBudgetContentProvider.envelopeTransactionsUri + "/" + envelopeId);
        String[] projection = {"current_transactions.id"};
        String transactionId;
        String selection;

        Cursor cursor = resolver.query(uri, projection, null, null, null);

        assert cursor != null;

        if (cursor.moveToFirst()) {
            do {
                transactionId = cursor.getString(cursor.getColumnIndex("id"));
                uri = Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri + "/" + transactionId);

                Cursor cursor2 = resolver.query(uri, null, null, null, null);

                if (cursor2.getCount() == 1) {
                    uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transactionId);
                    selection = null;

                    resolver.delete(uri, selection, null);
                }

                cursor2.close();
            } while (cursor.moveToNext());
        }

        cursor.close();

        uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + envelopeId);
        resolver.delete(uri, null, null);
    }

    /**
     * Follows the same pattern as bulkInsertAccounts: server balances are kept, the flags are
     * stored as 1 or 0, and list order is preserved.
     */
    private void bulkInsertEnvelopes(List<Envelope> envelopes) {
        ContentValues[] values = new ContentValues[envelopes.size()];
        int i = 0;
        ContentValues values2;

        for (Envelope envelope : envelopes) {
            values2 = new ContentValues(10);
            values2.put("balance", envelope.getBalance());
            values2.put("budget", envelope.getBudget());
            values2.put("color", envelope.getColor());
            values2.put("currency", envelope.getCurrency());
            values2.put("id", envelope.getId());
            values2.put("name", envelope.getName());
            values2.put("parent_id", envelope.getParentId());
            values2.put("parent_type", envelope.getParentType());
            values2.put("is_reset", envelope.isReset() ? 1 : 0);
            values2.put("is_savings", envelope.isSavings() ? 1 : 0);

            values[i] = values2;

            i++;
        }

        resolver.bulkInsert(PieBudgetContentProvider.envelopesUri, values);
    }

    /**
     * Builds a recurring-transaction notification from the transaction's stored associations. Each
     * association row overwrites accountId and envelopeId, so after the loop they hold the last
     * row's ids. currency, name and privacy keep the values from the last row whose account or
     * envelope was found. privacy is read only from accounts and starts at 0.
     */
    private void reportTransaction(Transaction transaction) {
        Uri uri = Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri + "/" + transaction.getId());

        String[] projection2;

        String accountId, envelopeId, currency = null, name = null;
        int privacy = 0;

        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (!cursor.moveToFirst()) {
            // Nothing to report on a transaction whose associations are not stored here.
            cursor.close();
            return;
        }

        do {
            accountId = cursor.getString(cursor.getColumnIndex("account_id"));
            envelopeId = cursor.getString(cursor.getColumnIndex("envelope_id"));

            if (accountId != null) {
                projection2 = new String[]{"Accounts.currency", "Accounts.name",
                        "Accounts.privacy"};
                uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + accountId);

                Cursor cursor2 = resolver.query(uri, projection2, null, null, null);

                assert cursor2 != null;

                if (cursor2.moveToFirst()) {
                    currency = cursor2.getString(cursor2.getColumnIndex("currency"));
                    name = cursor2.getString(cursor2.getColumnIndex("name"));
                    privacy = cursor2.getInt(cursor2.getColumnIndex("privacy"));
                }

                cursor2.close();
            } else if (envelopeId != null) {
                projection2 = new String[]{"Envelopes.currency", "Envelopes.name"};
                uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + envelopeId);

                Cursor cursor2 = resolver.query(uri, projection2, null, null, null);

                assert cursor2 != null;

                if (cursor2.moveToFirst()) {
                    currency = cursor2.getString(cursor2.getColumnIndex("currency"));
                    name = cursor2.getString(cursor2.getColumnIndex("name"));
                }

                cursor2.close();
            }
        } while (cursor.moveToNext());

        cursor.close();

        // The transaction's own currency and the target's currency are both passed, together with
        // the target's name and the ids from the last association row.
        NotificationHelper.showRecurringTransactionNotification(getContext(), accountId, privacy, envelopeId, transaction.getCurrency(), currency, name,
                transaction.getAmount(), transaction.getId(), transaction.getName(), transaction.getType(), transaction.getUserId());
    }

    /**
     * Reverses each association's effect on balances, then deletes the transaction. If the
     * transaction is not stored, it returns before reading any association. Example: reversing a
     * payment of 40 on an account at 160 gives 200, while reversing an income of 40 would give
     * 120.
     */
    private void deleteTransaction(String transactionId) {
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        df.setMaximumIntegerDigits(13);
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        String scheduledDate;
        String type;

        String accountId;
        String envelopeId;
        int isTransferFrom;
        double amount, balance;
        String[] projection2;

        String[] projection = {"Transactions.scheduled_date",
                "Transactions.type"};
        Uri uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transactionId);

        Cursor cursor = resolver.query(uri, projection, null, null, null);

        assert cursor != null;

        // Returning here also leaves any association rows for that id untouched.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        scheduledDate = cursor.getString(cursor.getColumnIndex("scheduled_date"));
        type = cursor.getString(cursor.getColumnIndex("type"));

        cursor.close();

        projection = new String[]{
                "Transaction_associations.account_id",
                "Transaction_associations.amount",
                "Transaction_associations.envelope_id",
                "Transaction_associations.id",
                "Transaction_associations.is_transfer_from"
        };
        // Reads every association of the transaction; each one is reversed on its own account or
        // envelope.
        uri = Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri + "/" + transactionId);

        cursor = resolver.query(uri, projection, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                accountId = cursor.getString(cursor.getColumnIndex("account_id"));
                amount = cursor.getDouble(cursor.getColumnIndex("amount"));
                envelopeId = cursor.getString(cursor.getColumnIndex("envelope_id"));

                isTransferFrom = cursor.getInt(cursor.getColumnIndex("is_transfer_from"));

                // Only unscheduled transactions are reversed, which matches the check in
                // insertTransactionAssociation. The transaction row is still deleted below in
                // either case.
                if (scheduledDate == null) {
                    assert type != null;

                    if (accountId != null) {
                        projection2 = new String[]{
                                "Accounts.balance"
                        };
                        uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + accountId);

                        Cursor cursor2 = resolver.query(uri, projection2, null, null, null);

                        assert cursor2 != null;

                        if (cursor2.moveToFirst()) {
                            balance = cursor2.getDouble(cursor2.getColumnIndex("balance"));
                        } else {
                            // A missing account row counts as 0 before the reversal is applied.
                            balance = 0.0;
                        }

                        cursor2.close();

                        switch (type) {
                            case "income":
                                balance = Double.valueOf(df.format(balance - amount));
                                break;
                            case "payment":
                                balance = Double.valueOf(df.format(balance + amount));
                                break;
                            case "transfer":
                                if (isTransferFrom == 1) {
                                    balance = Double.valueOf(df.format(balance + amount));
                                } else {
                                    balance = Double.valueOf(df.format(balance - amount));
                                }

                                break;
                        }

                        // The rounded balance is written back to the same account URI it was read
                        // from.
                        ContentValues values = new ContentValues(1);
                        values.put("balance", balance);

                        resolver.update(uri, values, null, null);
                    } else if (envelopeId != null) {
                        projection2 = new String[]{
                                "Envelopes.balance"
                        };
                        uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + envelopeId);

                        Cursor cursor2 = resolver.query(uri, projection2, null, null, null);

                        assert cursor2 != null;

                        if (cursor2.moveToFirst()) {
                            balance = cursor2.getDouble(cursor2.getColumnIndex("balance"));
                        } else {
                            balance = 0.0;
                        }

                        cursor2.close();

                        switch (type) {
                            case "income":
                                balance = Double.valueOf(df.format(balance - amount));
                                break;
                            case "payment":
                                balance = Double.valueOf(df.format(balance + amount));
                                break;
                            case "transfer":
                                if (isTransferFrom == 1) {
                                    balance = Double.valueOf(df.format(balance + amount));
                                } else {
                                    balance = Double.valueOf(df.format(balance - amount));
                                }

                                break;
                        }

                        ContentValues values = new ContentValues(1);
                        values.put("balance", balance);

                        resolver.update(uri, values, null, null);
                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        // The transaction row is deleted last, after all its associations have been read.
        uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transactionId);
        resolver.delete(uri, null, null);
    }

    /**
     * Inserts the initializer's transactions as one batch and touches no balance, since
     * bulkInsertAccounts and bulkInsertEnvelopes store the server's balances.
     */
    private void bulkInsertTransactions(List<Transaction> transactions) {
        ContentValues[] values = new ContentValues[transactions.size()];
        int i = 0;
        ContentValues values2;

        for (Transaction transaction : transactions) {
            values2 = new ContentValues(12);
            values2.put("amount", transaction.getAmount());
            values2.put("color", transaction.getColor());
            values2.put("created_at", transaction.getCreatedAt());
            values2.put("currency", transaction.getCurrency());
            values2.put("id", transaction.getId());
            values2.put("is_primary", transaction.isPrimary() ? 1 : 0);
            values2.put("name", transaction.getName());
            values2.put("recurring_period", transaction.getRecurringPeriod());
            values2.put("recurring_type", transaction.getRecurringType());
            values2.put("scheduled_date", transaction.getScheduledDate());
            values2.put("type", transaction.getType());
            values2.put("user_id", transaction.getUserId());

            values[i] = values2;

            i++;
        }

        resolver.bulkInsert(PieBudgetContentProvider.transactionsUri, values);
    }

    /**
     * Deletes one association and takes its amount back off its account or envelope when its
     * transaction is unscheduled. It reads the association row first for target, amount, transfer
     * side and transaction id, then reads the transaction for scheduled date and type. Example:
     * removing a transfer of 50 from the from side of an account at 300 gives 350; on the
     * receiving side it would give 250.
     */
    private void deleteTransactionAssociation(String transactionAssociationId) {
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        df.setMaximumIntegerDigits(13);
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        String accountId = "", envelopeId = "", transactionId = "", scheduledDate, type;
        double amount = 0.0d, balance;
        boolean isTransferFrom = false;

        String[] projection = {"Transaction_associations.account_id",
                "Transaction_associations.amount",
                "Transaction_associations.envelope_id",
                "Transaction_associations.transaction_id",
                "Transaction_associations.is_transfer_from"
        };
        Uri uri = Uri.parse(PieBudgetContentProvider.transactionAssociationsUri + "/" + transactionAssociationId);

        Cursor cursor = resolver.query(uri, projection, null, null, null);

        if (cursor.getCount() == 0) {
            // An association not stored here (another device's private account, or an echo of
            // this device's own change) has nothing to reverse.
            cursor.close();
            return;
        }
        if (cursor.moveToFirst()) {
            accountId = cursor.getString(cursor.getColumnIndex("account_id"));
            amount = cursor.getDouble(cursor.getColumnIndex("amount"));
            envelopeId = cursor.getString(cursor.getColumnIndex("envelope_id"));
            transactionId = cursor.getString(cursor.getColumnIndex("transaction_id"));
            isTransferFrom = cursor.getInt(cursor.getColumnIndex("is_transfer_from")) == 1;
        }

        cursor.close();

        projection = new String[]{
                "Transactions.scheduled_date",
                "Transactions.type"
        };
        uri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + transactionId);

        cursor = resolver.query(uri, projection, null, null, null);

        assert cursor != null;

        if (cursor.moveToFirst()) {
            scheduledDate = cursor.getString(cursor.getColumnIndex("scheduled_date"));
            type = cursor.getString(cursor.getColumnIndex("type"));
        } else {
            // A transaction not stored here moved no balance, so none is moved back (as in
            // insertTransactionAssociation).
            scheduledDate = "";
            type = "";
        }

        cursor.close();

        // The row is deleted before the balance change. Everything the reversal needs was already
        // read into locals above.
        uri = Uri.parse(PieBudgetContentProvider.transactionAssociationsUri + "/" + transactionAssociationId);
        resolver.delete(uri, null, null);

        assert type != null;

        if (scheduledDate == null) {
            // Here the stored ids choose the target, so an association with no account id falls
            // through to its envelope.
            if (accountId != null) {
                String[] projection2 = {
                        "Accounts.balance"
                };
                uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + accountId);

                cursor = resolver.query(uri, projection2, null, null, null);

                assert cursor != null;

                if (cursor.moveToFirst()) {
                    balance = cursor.getDouble(cursor.getColumnIndex("balance"));
                } else {
                    balance = 0.0;
                }

                cursor.close();

                switch (type) {
                    case "income":
                        balance = Double.valueOf(df.format(balance - amount));
                        break;
                    case "payment":
                        balance = Double.valueOf(df.format(balance + amount));
                        break;
                    case "transfer":
                        if (isTransferFrom) {
                            balance = Double.valueOf(df.format(balance + amount));
                        } else {
                            balance = Double.valueOf(df.format(balance - amount));
                        }

                        break;
                }

                ContentValues values = new ContentValues(1);
                values.put("balance", balance);

                resolver.update(uri, values, null, null);
            } else if (envelopeId != null) {
                String[] projection2 = {
                        "Envelopes.balance"
                };
                uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + envelopeId);

                cursor = resolver.query(uri, projection2, null, null, null);

                assert cursor != null;

                if (cursor.moveToFirst()) {
                    balance = cursor.getDouble(cursor.getColumnIndex("balance"));
                } else {
                    balance = 0.0;
                }

                cursor.close();

                switch (type) {
                    case "income":
                        balance = Double.valueOf(df.format(balance - amount));
                        break;
                    case "payment":
                        balance = Double.valueOf(df.format(balance + amount));
                        break;
                    case "transfer":
                        if (isTransferFrom) {
                            balance = Double.valueOf(df.format(balance + amount));
                        } else {
                            balance = Double.valueOf(df.format(balance - amount));
                        }

                        break;
                }

                ContentValues values = new ContentValues(1);
                values.put("balance", balance);

                resolver.update(uri, values, null, null);
            }
        }
    }

    /**
     * Stores the initializer's associations with the same columns as insertTransactionAssociation
     * but moves no balance, because the bulk-inserted accounts and envelopes already carry the
     * server's balances.
     */
    private void bulkInsertTransactionAssociations(List<TransactionAssociation> transactionAssociations) {
        ContentValues[] values = new ContentValues[transactionAssociations.size()];
        int i = 0;
        ContentValues values2;

        for (TransactionAssociation transactionAssociation : transactionAssociations) {
            values2 = new ContentValues(5);

            if (transactionAssociation.getAccountId() != null) {
                values2.put("account_id", transactionAssociation.getAccountId());
            } else if (transactionAssociation.getEnvelopeId() != null) {
                values2.put("envelope_id", transactionAssociation.getEnvelopeId());
            }

            values2.put("amount", transactionAssociation.getAmount());
            values2.put("id", transactionAssociation.getId());
            values2.put("transaction_id", transactionAssociation.getTransactionId());
            values2.put("is_transfer_from", transactionAssociation.isTransferFrom());

            values[i] = values2;

            i++;
        }

        resolver.bulkInsert(PieBudgetContentProvider.transactionAssociationsUri, values);
    }

    /**
     * Unlike insertUser, this writes invites_count. The subscription columns go only on the
     * signed-in user's row, and only when that user has a purchase record.
     */
    private void bulkInsertUsers(List<User> users) {
        ContentValues[] values = new ContentValues[users.size()];
        int i = 0;
        ContentValues values2;

        for (User user : users) {
            values2 = new ContentValues(13);
            values2.put("currency", user.getCurrency());
            values2.put("email", user.getEmail());
            values2.put("house_id", user.getHouseId());
            values2.put("first_name", user.getFirstName());
            values2.put("id", user.getId());
            values2.put("image_url", user.getImageUrl());
            values2.put("image_url_small", user.getImageUrlSmall());
            values2.put("invites_count", user.getInvitesCount());
            values2.put("is_set_up", user.isSetUp());
            values2.put("last_name", user.getLastName());

            if (user.getId().equals(AppPreferences.getUserId(getContext()))) {
                PurchaseRecord purchaseRecord = user.getLastPurchaseRecord();

                if (purchaseRecord != null) {
                    values2.put("promo_code", purchaseRecord.getPromoCode());
                    values2.put("subscription_end_date", purchaseRecord.getEndDate());
                    values2.put("subscription_name", purchaseRecord.getName());
                }
            }

            values[i] = values2;

            i++;
        }

        resolver.bulkInsert(PieBudgetContentProvider.usersUri, values);
    }

    /**
     * Handles each user in turn: a download, then the invite upload, then the upload of queued
     * events. download_initializer chooses the full snapshot over incremental events. set_up_user
     * marks the syncing user as set up in that snapshot. show_notification asks for a sync notice.
     * upload_only_created prunes the queue before the upload. The authority and provider client
     * arguments are never read.
     */
    @Override
    public void onPerformSync(android.accounts.Account syncAccount, Bundle bundle, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.i(TAG, "Starting sync procedure.");

        long startTime;

        boolean downloadInitializer = bundle.getBoolean("download_initializer", false);
        boolean isSetUp = bundle.getBoolean("set_up_user", false);
        boolean showNotification = bundle.getBoolean("show_notification", false);
        boolean uploadCreatedOnly = bundle.getBoolean("upload_only_created", false);

        List<User> users = new ArrayList<>();

        // With an account, only its user is synced; with null, every user from
        // AccountAuthenticator is.
        // An account whose token can't be had gives null and is left out, as in getAllUsers.
        if (syncAccount != null) {
            User accountUser = AccountAuthenticator.getUserFromAccount(getContext(), syncAccount);
            if (accountUser != null) users.add(accountUser);
        } else {
            users = AccountAuthenticator.getAllUsers(getContext());
        }

        for (User user : users) {
            try {
                // Only one of the two download paths runs for each user in a run: the initializer
                // or the incremental events.
                if (downloadInitializer) {
                    startTime = System.currentTimeMillis();

                    InitializerContainer initializerContainer = ApiClient.getInitializer(user.getAuthToken());

                    List<User> usersInitializer = initializerContainer.getUsers();

                    // Only the downloaded copy of the syncing user is marked as set up; the loop
                    // stops at the first id match.
                    if (isSetUp) {
                        for (User downloadedUser : usersInitializer) {
                            if (downloadedUser.getId().equals(user.getId())) {
                                downloadedUser.setSetUp(true);
                                break;
                            }
                        }
                    }

                    // The tables are written in order: users, accounts, envelopes, transactions,
                    // then associations, so rows that others refer to by id are stored first.
                    bulkInsertUsers(usersInitializer);
                    bulkInsertAccounts(initializerContainer.getAccounts());
                    bulkInsertEnvelopes(initializerContainer.getEnvelopes());
                    bulkInsertTransactions(initializerContainer.getTransactions());
                    bulkInsertTransactionAssociations(initializerContainer.getTransactionAssociations());

                    long endTime = System.currentTimeMillis();
                    long difference = endTime - startTime;

                    // Only a positive duration is reported. The elapsed time covers the download
                    // and all five bulk inserts.
                    if (difference > 0) {
                        AnalyticsTracker.trackTiming("Sign In Screen", "App Performance", "Download Initializer", difference);
                    }
                } else {
                    // Server events are applied in the order the server lists them. A delete uses
                    // only the event's type id; a create or update uses the model object carried
                    // in the event.
                    for (Event event : ApiClient.getEvents(user.getAuthToken()).getEvents()) {
                        switch (event.getType()) {
                            case Event.TYPE_ACCOUNT:
                                if (event.getAction() == Event.ACTION_DELETE) {
                                    deleteAccount(event.getTypeId());
                                } else {
                                    Account account = event.getAccount();

                                    if (event.getAction() == Event.ACTION_CREATE) {
                                        insertAccount(account);
                                    } else if (event.getAction() == Event.ACTION_UPDATE) {
                                        updateAccount(account);
                                    }
                                }

                                break;
                            case Event.TYPE_ENVELOPE:
                                if (event.getAction() == Event.ACTION_DELETE) {
                                    deleteEnvelope(event.getTypeId());
                                } else {
                                    Envelope envelope = event.getEnvelope();

                                    if (event.getAction() == Event.ACTION_CREATE) {
                                        insertEnvelope(envelope);
                                    } else if (event.getAction() == Event.ACTION_UPDATE) {
                                        updateEnvelope(envelope);
                                    }
                                }

                                break;
                            case Event.TYPE_TRANSACTION:
                                if (event.getAction() == Event.ACTION_DELETE) {
                                    deleteTransaction(event.getTypeId());
                                } else {
                                    Transaction transaction = event.getTransaction();

                                    if (event.getAction() == Event.ACTION_CREATE) {
                                        insertTransaction(transaction);
                                    } else if (event.getAction() == Event.ACTION_UPDATE) {
                                        updateTransaction(transaction);
                                    }
                                }

                                break;
                            // Association events and transaction deletes are the only incremental
                            // events that change account or envelope balances.
                            case Event.TYPE_TRANSACTION_ASSOCIATION:
                                if (event.getAction() == Event.ACTION_DELETE) {
                                    deleteTransactionAssociation(event.getTypeId());
                                } else {
                                    TransactionAssociation transactionAssociation = event.getTransactionAssociation();

                                    if (event.getAction() == Event.ACTION_CREATE) {
                                        insertTransactionAssociation(transactionAssociation);
                                    } else if (event.getAction() == Event.ACTION_UPDATE) {
                                        updateTransactionAssociation(transactionAssociation);
                                    }
                                }

                                break;
                            case Event.TYPE_USER:
                                // A user delete passes the syncing user's id so that clearUserData
                                // can tell whether the deleted user is this device's own user.
                                if (event.getAction() == Event.ACTION_DELETE) {
                                    clearUserData(user.getId(), event.getTypeId());
                                } else {
                                    User eventUser = event.getUser();

                                    if (event.getAction() == Event.ACTION_CREATE) {
                                        insertUser(eventUser);
                                    } else if (event.getAction() == Event.ACTION_UPDATE) {
                                        updateUser(eventUser);
                                    }
                                }

                                break;
                            // Notification events only read local data and show a message; nothing
                            // is stored.
                            case Event.TYPE_NOTIFICATION_TRANSACTION:
                                reportTransaction(event.getTransaction());
                                break;
                            case Event.TYPE_PURCHASE_RECORD:
                                handleSubscriptionEvent(event, event.getUser());
                                break;
                        }
                    }
                }
            } catch (HttpClientErrorException e) {
                // Counted, so the sync manager retries the failed download later.
                syncResult.stats.numIoExceptions++;
                e.printStackTrace();
            } catch (IOException e) {
                syncResult.stats.numIoExceptions++;
                e.printStackTrace();
            } catch (InterruptedException e) {
                // An interruption is only logged and not counted, so the framework sees no I/O
                // failure for it. The local passes below still run.
                e.printStackTrace();
            }

            // The invite pass runs next whatever the download did. Only queued events of
            // TYPE_INVITE are handled here, oldest first; events of any other type stay in the
            // queue for the upload pass.
            Uri uri = Uri.parse(PieBudgetContentProvider.userEventsUri + "/" + user.getId());
            String sortOrder = "_id ASC";

            Cursor cursor = resolver.query(uri, null, null, null, sortOrder);

            assert cursor != null;

            if (cursor.moveToFirst()) {
                String typeId;

                int action, eventType;
                long eventId;

                Cursor cursor2;
                Uri uri2;

                do {
                    action = cursor.getInt(cursor.getColumnIndex("action"));
                    eventId = cursor.getLong(cursor.getColumnIndex("_id"));
                    eventType = cursor.getInt(cursor.getColumnIndex("type"));
                    typeId = cursor.getString(cursor.getColumnIndex("type_id"));

                    switch (eventType) {
                        case Event.TYPE_INVITE:
                            String inviteType = null;

                            // The invite type is read from the local invites table. If the row is
                            // missing, the type stays null and the invite is still built with that
                            // null type.
                            uri2 = Uri.parse(PieBudgetContentProvider.invitesUri + "/" + typeId);

                            cursor2 = resolver.query(uri2, null, null, null, null);

                            assert cursor2 != null;

                            if (cursor2.moveToFirst()) {
                                inviteType = cursor2.getString(cursor2.getColumnIndex("type"));
                            }

                            cursor2.close();

                            Invite invite = new Invite();
                            invite.setId(typeId);
                            invite.setType(inviteType);
                            invite.setUserId(user.getId());

                            // Only creates are sent to the server; an invite event with any other
                            // action is simply removed from the queue.
                            if (action == Event.ACTION_CREATE) {
                                try {
                                    ApiClient.createInvite(invite, user.getAuthToken());
                                } catch (HttpClientErrorException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The event is deleted whatever the API call did, so a failed invite
                            // is not sent again.
                            uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                            resolver.delete(uri2, null, null);
                            break;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            // Reads the stored end date from the user's own row to decide whether the upload below
            // runs.
            String[] projection = new String[]{"Users.subscription_end_date"};

            uri = Uri.parse(PieBudgetContentProvider.usersUri + "/" + user.getId());

            cursor = resolver.query(uri, projection, null, null, null);

            assert cursor != null;

            // Queued local events are uploaded only when there is no stored end date or it passes the check;
            // otherwise the sync stops here
            if (!cursor.moveToFirst() || PieBudgetApplication.isFutureDate(cursor.getString(cursor.getColumnIndex("subscription_end_date")))) {
                cursor.close();

                String sortOrder2;
                String selection;
                long eventId;
                Uri uri2;
                String typeId;
                int action, eventType;
                Cursor cursor2;

                // When upload_only_created is set, the queue is pruned before upload. The pruning
                // deletes rows, so the upload query that follows sees only the events that
                // survive.
                if (uploadCreatedOnly) {
                    uri = Uri.parse(PieBudgetContentProvider.userEventsUri + "/" + user.getId());
                    sortOrder2 = "_id ASC";

                    cursor = resolver.query(uri, null, null, null, sortOrder2);

                    assert cursor != null;

                    if (cursor.moveToFirst()) {
                        do {
                            action = cursor.getInt(cursor.getColumnIndex("action"));
                            eventId = cursor.getLong(cursor.getColumnIndex("_id"));
                            eventType = cursor.getInt(cursor.getColumnIndex("type"));
                            typeId = cursor.getString(cursor.getColumnIndex("type_id"));

                            // Drop updates (except user updates), deletes and creations that were deleted later
                            if (action == Event.ACTION_UPDATE && eventType != Event.TYPE_USER || action == Event.ACTION_DELETE) {
                                uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                resolver.delete(uri2, null, null);
                            } else if (action == Event.ACTION_CREATE) {
                                // A create is dropped when the events table also holds a row with
                                // action 2 for the same type and type_id. sqlEscapeString quotes
                                // the id and escapes any quotes inside it for the SQL text.
                                selection = "Events.action = 2 AND Events.type = " + eventType + " AND Events.type_id = "
                                        + (typeId != null ? DatabaseUtils.sqlEscapeString(typeId) : "NULL");

                                cursor2 = resolver.query(PieBudgetContentProvider.eventsUri, null, selection, null, null);

                                assert cursor2 != null;

                                if (cursor2.moveToFirst()) {
                                    uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                    resolver.delete(uri2, null, null);
                                }

                                cursor2.close();
                            }
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                }

                // The upload pass reads the queue again, oldest _id first. A handled event is
                // deleted at the end of the loop body. Each continue jumps to cursor.moveToNext()
                // and skips that delete, so such an event stays queued for the next sync unless it
                // was removed or requeued just before.
                uri = Uri.parse(PieBudgetContentProvider.userEventsUri + "/" + user.getId());
                sortOrder2 = "_id ASC";

                cursor = resolver.query(uri, null, null, null, sortOrder2);

                assert cursor != null;

                if (cursor.moveToFirst()) {
                    do {
                        action = cursor.getInt(cursor.getColumnIndex("action"));
                        eventId = cursor.getLong(cursor.getColumnIndex("_id"));
                        eventType = cursor.getInt(cursor.getColumnIndex("type"));
                        typeId = cursor.getString(cursor.getColumnIndex("type_id"));

                        switch (eventType) {
                            case Event.TYPE_ACCOUNT:
                                Account account = null;

                                // For create and update, the account's current local row is sent
                                // rather than its state when the event was queued. A delete needs
                                // only the id, so account stays null.
                                if (action != Event.ACTION_DELETE) {
                                    uri2 = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + typeId);

                                    cursor2 = resolver.query(uri2, null, null, null, null);

                                    assert cursor2 != null;

                                    // If the local row is gone, the event is dropped without
                                    // calling the server.
                                    if (!cursor2.moveToFirst()) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                        resolver.delete(uri2, null, null);
                                        cursor2.close();
                                        continue;
                                    }

                                    // The local balance is sent together with the other columns.
                                    double balance = cursor2.getDouble(cursor2.getColumnIndex("balance"));
                                    String color = cursor2.getString(cursor2.getColumnIndex("color"));
                                    String currency = cursor2.getString(cursor2.getColumnIndex("currency"));
                                    String id = cursor2.getString(cursor2.getColumnIndex("id"));
                                    String name = cursor2.getString(cursor2.getColumnIndex("name"));
                                    int privacy = cursor2.getInt(cursor2.getColumnIndex("privacy"));
                                    String userId = cursor2.getString(cursor2.getColumnIndex("user_id"));

                                    cursor2.close();

                                    account = new Account();
                                    account.setBalance(balance);
                                    account.setColor(color);
                                    account.setCurrency(currency);
                                    account.setId(id);
                                    account.setName(name);
                                    account.setPrivacy(privacy);
                                    account.setUserId(userId);
                                }

                                // On success the code falls through to the break and then to the
                                // event delete after the switch.
                                try {
                                    if (action == Event.ACTION_CREATE) {
                                        ApiClient.createAccount(account, user.getAuthToken());
                                    } else if (action == Event.ACTION_DELETE) {
                                        ApiClient.deleteAccount(typeId, user.getAuthToken());
                                    } else if (action == Event.ACTION_UPDATE) {
                                        ApiClient.updateAccount(account, typeId, user.getAuthToken());
                                    }
                                } catch (HttpClientErrorException e) {
                                    HttpStatus httpStatusCode = e.getStatusCode();

                                    // On CONFLICT the local account row gets a fresh random UUID
                                    // as its id, and its queued event is put back under that id.
                                    // On NOT_FOUND only
                                    // the queued event is dropped. Any other failure leaves both
                                    // the row and the event as they are.
                                    if (httpStatusCode.equals(HttpStatus.CONFLICT)) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + typeId);
                                        ContentValues values = new ContentValues(1);
                                        values.put("id", UUID.randomUUID().toString());

                                        resolver.update(uri2, values, null, null);
                                        requeueEvent(eventId, action, eventType, values.getAsString("id"), user.getId());
                                    } else if (httpStatusCode.equals(HttpStatus.NOT_FOUND)) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                        resolver.delete(uri2, null, null);
                                    }

                                    e.printStackTrace();
                                    continue;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    continue;
                                }

                                break;
                            // Envelopes follow the account pattern: the local row becomes the
                            // model, one API call is made per action, and errors are handled the
                            // same way.
                            case Event.TYPE_ENVELOPE:
                                Envelope envelope = null;

                                if (action != Event.ACTION_DELETE) {
                                    uri2 = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + typeId);

                                    cursor2 = resolver.query(uri2, null, null, null, null);

                                    assert cursor2 != null;

                                    if (!cursor2.moveToFirst()) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                        resolver.delete(uri2, null, null);
                                        cursor2.close();
                                        continue;
                                    }

                                    double balance = cursor2.getDouble(cursor2.getColumnIndex("balance"));
                                    double budget = cursor2.getDouble(cursor2.getColumnIndex("budget"));
                                    String color = cursor2.getString(cursor2.getColumnIndex("color"));
                                    String currency = cursor2.getString(cursor2.getColumnIndex("currency"));
                                    String id = cursor2.getString(cursor2.getColumnIndex("id"));
                                    String name = cursor2.getString(cursor2.getColumnIndex("name"));
                                    String parentId = cursor2.getString(cursor2.getColumnIndex("parent_id"));
                                    String parentType = cursor2.getString(cursor2.getColumnIndex("parent_type"));
                                    boolean isReset = cursor2.getInt(cursor2.getColumnIndex("is_reset")) == 1;
                                    boolean isSavings = cursor2.getInt(cursor2.getColumnIndex("is_savings")) == 1;

                                    cursor2.close();

                                    envelope = new Envelope();
                                    envelope.setBalance(balance);
                                    envelope.setBudget(budget);
                                    envelope.setColor(color);
                                    envelope.setCurrency(currency);
                                    envelope.setId(id);
                                    envelope.setName(name);
                                    envelope.setParentId(parentId);
                                    envelope.setParentType(parentType);
                                    envelope.setReset(isReset);
                                    envelope.setSavings(isSavings);
                                }

                                try {
                                    if (action == Event.ACTION_CREATE) {
                                        ApiClient.createEnvelope(envelope, user.getAuthToken());
                                    } else if (action == Event.ACTION_DELETE) {
                                        ApiClient.deleteEnvelope(typeId, user.getAuthToken());
                                    } else if (action == Event.ACTION_UPDATE) {
                                        ApiClient.updateEnvelope(envelope, typeId, user.getAuthToken());
                                    }
                                } catch (HttpClientErrorException e) {
                                    HttpStatus httpStatusCode = e.getStatusCode();

                                    // Same conflict and not-found handling as for accounts: a
                                    // conflict gives the row a new random id and requeues the
                                    // event, and a not-found drops it.
                                    if (httpStatusCode.equals(HttpStatus.CONFLICT)) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + typeId);
                                        ContentValues values = new ContentValues(1);
                                        values.put("id", UUID.randomUUID().toString());

                                        resolver.update(uri2, values, null, null);
                                        requeueEvent(eventId, action, eventType, values.getAsString("id"), user.getId());
                                    } else if (httpStatusCode.equals(HttpStatus.NOT_FOUND)) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                        resolver.delete(uri2, null, null);
                                    }

                                    e.printStackTrace();
                                    continue;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    continue;
                                }

                                break;
                            // Transactions follow the same pattern: the current local row is sent
                            // for create and update, and only the id for delete.
                            case Event.TYPE_TRANSACTION:
                                Transaction transaction = null;

                                if (action != Event.ACTION_DELETE) {
                                    uri2 = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + typeId);

                                    // The URI joins Users, so only the transaction's own columns are read.
                                    cursor2 = resolver.query(uri2, new String[]{"Transactions.*"}, null, null, null);

                                    assert cursor2 != null;

                                    if (!cursor2.moveToFirst()) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                        resolver.delete(uri2, null, null);
                                        cursor2.close();
                                        continue;
                                    }

                                    double amount = cursor2.getDouble(cursor2.getColumnIndex("amount"));
                                    String color = cursor2.getString(cursor2.getColumnIndex("color"));
                                    String createdAt = cursor2.getString(cursor2.getColumnIndex("created_at"));
                                    String currency = cursor2.getString(cursor2.getColumnIndex("currency"));
                                    boolean isPrimary = cursor2.getInt(cursor2.getColumnIndex("is_primary")) == 1;
                                    String id = cursor2.getString(cursor2.getColumnIndex("id"));
                                    String name = cursor2.getString(cursor2.getColumnIndex("name"));
                                    int recurringPeriod = cursor2.getInt(cursor2.getColumnIndex("recurring_period"));
                                    int recurringType = cursor2.getInt(cursor2.getColumnIndex("recurring_type"));
                                    String scheduledDate = cursor2.getString(cursor2.getColumnIndex("scheduled_date"));
                                    String type = cursor2.getString(cursor2.getColumnIndex("type"));
                                    String userId = cursor2.getString(cursor2.getColumnIndex("user_id"));

                                    cursor2.close();

                                    transaction = new Transaction();
                                    transaction.setAmount(amount);
                                    transaction.setColor(color);
                                    transaction.setCreatedAt(createdAt);
                                    transaction.setCurrency(currency);
                                    transaction.setId(id);
                                    transaction.setPrimary(isPrimary);
                                    transaction.setName(name);
                                    transaction.setRecurringPeriod(recurringPeriod);
                                    transaction.setRecurringType(recurringType);
                                    transaction.setScheduledDate(scheduledDate);
                                    transaction.setType(type);
                                    transaction.setUserId(userId);
                                }

                                try {
                                    if (action == Event.ACTION_CREATE) {
                                        ApiClient.createTransaction(transaction, user.getAuthToken());
                                    } else if (action == Event.ACTION_DELETE) {
                                        ApiClient.deleteTransaction(typeId, user.getAuthToken());
                                    } else if (action == Event.ACTION_UPDATE) {
                                        ApiClient.updateTransaction(transaction, typeId, user.getAuthToken());
                                    }
                                } catch (HttpClientErrorException e) {
                                    HttpStatus httpStatusCode = e.getStatusCode();

                                    if (httpStatusCode.equals(HttpStatus.CONFLICT)) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + typeId);
                                        ContentValues values = new ContentValues(1);
                                        values.put("id", UUID.randomUUID().toString());

                                        resolver.update(uri2, values, null, null);
                                        requeueEvent(eventId, action, eventType, values.getAsString("id"), user.getId());
                                    } else if (httpStatusCode.equals(HttpStatus.NOT_FOUND)) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                        resolver.delete(uri2, null, null);
                                    }

                                    e.printStackTrace();
                                    continue;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    continue;
                                }

                                break;
                            // Associations follow the same pattern; the model sent carries account
                            // id, envelope id, amount, transaction id and transfer side from the
                            // local row.
                            case Event.TYPE_TRANSACTION_ASSOCIATION:
                                TransactionAssociation transactionAssociation = null;

                                if (action != Event.ACTION_DELETE) {
                                    uri2 = Uri.parse(PieBudgetContentProvider.transactionAssociationsUri + "/" + typeId);

                                    cursor2 = resolver.query(uri2, null, null, null, null);

                                    assert cursor2 != null;

                                    if (!cursor2.moveToFirst()) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                        resolver.delete(uri2, null, null);
                                        cursor2.close();
                                        continue;
                                    }

                                    String accountId = cursor2.getString(cursor2.getColumnIndex("account_id"));
                                    double amount = cursor2.getDouble(cursor2.getColumnIndex("amount"));
                                    String envelopeId = cursor2.getString(cursor2.getColumnIndex("envelope_id"));
                                    String id = cursor2.getString(cursor2.getColumnIndex("id"));
                                    String transactionId = cursor2.getString(cursor2.getColumnIndex("transaction_id"));
                                    boolean isTransferFrom = cursor2.getInt(cursor2.getColumnIndex("is_transfer_from")) == 1;

                                    cursor2.close();

                                    transactionAssociation = new TransactionAssociation();
                                    transactionAssociation.setAccountId(accountId);
                                    transactionAssociation.setAmount(amount);
                                    transactionAssociation.setEnvelopeId(envelopeId);
                                    transactionAssociation.setId(id);
                                    transactionAssociation.setTransactionId(transactionId);
                                    transactionAssociation.setTransferFrom(isTransferFrom);
                                }

                                try {
                                    if (action == Event.ACTION_CREATE) {
                                        ApiClient.createTransactionAssociation(transactionAssociation, user.getAuthToken());
                                    } else if (action == Event.ACTION_DELETE) {
                                        ApiClient.deleteTransactionAssociation(typeId, user.getAuthToken());
                                    } else if (action == Event.ACTION_UPDATE) {
                                        ApiClient.updateTransactionAssociation(transactionAssociation, typeId, user.getAuthToken());
                                    }
                                } catch (HttpClientErrorException e) {
                                    HttpStatus httpStatusCode = e.getStatusCode();

                                    if (httpStatusCode.equals(HttpStatus.CONFLICT)) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.transactionAssociationsUri + "/" + typeId);
                                        ContentValues values = new ContentValues(1);
                                        values.put("id", UUID.randomUUID().toString());

                                        resolver.update(uri2, values, null, null);
                                        requeueEvent(eventId, action, eventType, values.getAsString("id"), user.getId());
                                    } else if (httpStatusCode.equals(HttpStatus.NOT_FOUND)) {
                                        uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                        resolver.delete(uri2, null, null);
                                    }

                                    e.printStackTrace();
                                    continue;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    continue;
                                }

                                break;
                            // User events are checked against the local row for any action, and a
                            // missing row drops the event. Only an update is sent to the server,
                            // and it carries just currency and the set-up flag.
                            case Event.TYPE_USER:
                                uri2 = Uri.parse(PieBudgetContentProvider.usersUri + "/" + typeId);

                                cursor2 = resolver.query(uri2, null, null, null, null);

                                assert cursor2 != null;

                                if (!cursor2.moveToFirst()) {
                                    uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                    resolver.delete(uri2, null, null);
                                    cursor2.close();
                                    continue;
                                }

                                String currency = cursor2.getString(cursor2.getColumnIndex("currency"));
                                boolean userSetUp = cursor2.getInt(cursor2.getColumnIndex("is_set_up")) == 1;

                                cursor2.close();

                                User userChanges = new User();
                                userChanges.setCurrency(currency);
                                userChanges.setSetUp(userSetUp);

                                // Create and delete user events send nothing and fall through to
                                // the event delete below.
                                if (action == Event.ACTION_UPDATE) {
                                    try {
                                        ApiClient.updateUser(userChanges, typeId, user.getAuthToken());
                                    } catch (HttpClientErrorException e) {
                                        // For users only NOT_FOUND drops the event; a conflict or
                                        // any other failure keeps it queued.
                                        if (e.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
                                            uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                                            resolver.delete(uri2, null, null);
                                        }

                                        e.printStackTrace();
                                        continue;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        continue;
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                }

                                break;
                        }

                        // Reached after a successful call, or after an action that makes no call;
                        // removes the event from the queue.
                        uri2 = Uri.parse(PieBudgetContentProvider.eventsUri + "/" + eventId);

                        resolver.delete(uri2, null, null);
                    } while (cursor.moveToNext());
                }

                cursor.close();
                // After uploading, continue moves on to the next user, and this user does not
                // reach the notification below.
                continue;
            }

            // When the end-date check fails, the notification is shown if asked for, and the
            // method returns here, ending the user loop.
            if (showNotification) {
                NotificationHelper.showSyncNotification(getContext());
            }

            return;
        }

        // Reached once the loop has gone through every user on the upload path, or when the user
        // list is empty.
        if (showNotification) {
            NotificationHelper.showSyncNotification(getContext());
        }
    }
}
