/*
 * Exposes the app's SQLite tables for accounts, envelopes, events, invites, notifications,
 * transactions, transaction associations and users through content URIs. A static UriMatcher turns
 * each path into an integer code, and insert, bulkInsert, delete, update and query each switch on
 * that code to choose the table, any join and any fixed WHERE clause. Any URI not handled by a
 * method's switch gets an IllegalArgumentException. Every successful write calls notifyChange on
 * the request URI, and query registers that URI on the returned cursor, so observing lists reload
 * after writes. onCreate must run before any other method because it creates the DatabaseHelper
 * that all of them share, and several filters read the current user id from AppPreferences.
 */
package com.ixtazo.piebudget.contentprovider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.helper.DatabaseHelper;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The authority string appears in every URI constant below and in every matcher entry in the
 * static block, so a change to it has to be made in all of those places together.
 */
public class PieBudgetContentProvider extends ContentProvider {

    private static final String logTag = PieBudgetContentProvider.class.getSimpleName();
    /**
     * Codes are grouped in tens per table, and the transaction codes continue from 890 to 896 once
     * 80 to 88 are used. Only their identity matters: each value is returned by the matcher and
     * compared in the switches, so every code must stay distinct.
     */
    private static final int ACCOUNTS = 10, USER_ACCOUNTS = 11, ACCOUNT_ID = 12,
        ENVELOPES = 20, HOUSE_ENVELOPES = 21, USER_ENVELOPES = 22, ENVELOPE_ID = 23,
        EVENTS = 30, USER_EVENTS = 31, EVENT_ID = 32,
        INVITES = 40, USER_INVITES = 41, INVITE_ID = 42,
        NOTIFICATIONS = 50, NOTIFICATION_ID = 51,
        SEARCH_SUGGEST = 60,
        TRANSACTION_ASSOCIATIONS = 70, TRANSACTION_ASSOCIATIONS_TRANSACTION = 71, TRANSACTION_ASSOCIATION_ID = 72,
        TRANSACTIONS = 80, ACCOUNT_TRANSACTIONS = 81, ENVELOPE_TRANSACTIONS = 82,
        INCOMES = 83, USER_INCOMES = 84, HOUSE_RECURRING_INCOMES = 85, USER_RECURRING_INCOMES = 86,
        PAYMENTS = 87, HOUSE_PAYMENTS = 88, USER_PAYMENTS = 890, HOUSE_RECURRING_PAYMENTS = 891,
        USER_RECURRING_PAYMENTS = 892, SCHEDULED_TRANSACTIONS = 893, SEARCH_TRANSACTIONS = 894,
        USER_TRANSACTIONS = 895, TRANSACTION_ID = 896,
        USERS = 90, USER_ID = 91;

    /**
     * Public URIs that callers pass to a ContentResolver. Each string is the authority plus one
     * path registered in the matcher. The user, account and envelope scoped patterns for events,
     * invites and transactions expect one more path segment after these prefixes.
     */
    public static final Uri accountsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/accounts"),
        userAccountsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/accounts/user"),
        envelopesUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/envelopes"),
        houseEnvelopesUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/envelopes/house"),
        userEnvelopesUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/envelopes/user"),
        eventsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/events"),
        userEventsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/events/user"),
        invitesUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/invites"),
        userInvitesUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/invites/user"),
        notificationsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/notifications"),
        transactionAssociationsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transaction_associations"),
        transactionAssociationsTransactionUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transaction_associations/transaction"),
        transactionsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions"),
        accountTransactionsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/account"),
        envelopeTransactionsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/envelope"),
        incomesUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/incomes"),
        userIncomesUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/incomes/user"),
        houseRecurringIncomesUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/incomes_recurring/house"),
        userRecurringIncomesUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/incomes_recurring/user"),
        paymentsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/payments"),
        housePaymentsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/payments/house"),
        userPaymentsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/payments/user"),
        houseRecurringPaymentsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/payments_recurring/house"),
        userRecurringPaymentsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/payments_recurring/user"),
        scheduledTransactionsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/scheduled"),
        searchTransactionsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/search"),
        userTransactionsUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/transactions/user"),
        usersUri = Uri.parse("content://com.ixtazo.piebudget.contentprovider/users");

    /**
     * Built once in the static block and only read afterwards, so all provider instances share the
     * same path table.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Set in onCreate; each operation asks it for a readable or writable database on every call
     * instead of keeping a database reference.
     */
    private DatabaseHelper dbHelper;

    static {
        // NO_MATCH as the root code means the bare authority and any unregistered path match -1,
        // which reaches the default branch of every switch and throws.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "accounts", ACCOUNTS); //all accounts
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "accounts/user", USER_ACCOUNTS); //all accounts belonging to user
        // UriMatcher tries sibling nodes in the order they were added and stops at the first one
        // that matches. Because "user" is registered before "*", accounts/user resolves to
        // USER_ACCOUNTS; if this wildcard line came first, accounts/user would resolve to
        // ACCOUNT_ID.
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "accounts/*", ACCOUNT_ID); //single account by id

        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "envelopes", ENVELOPES); //all envelopes
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "envelopes/house", HOUSE_ENVELOPES); //all house envelopes
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "envelopes/user", USER_ENVELOPES); //all user envelopes
        // Registered after the literal "house" and "user" entries for the same first-match reason,
        // so envelopes/house never reaches ENVELOPE_ID.
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "envelopes/*", ENVELOPE_ID); //single envelope by id

        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "events", EVENTS); //all events
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "events/user/*", USER_EVENTS); //all events for specified user
        // The # pattern accepts only digits. Events are addressed by their numeric _id row id, for
        // example events/42, while events/abc matches nothing.
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "events/#", EVENT_ID); //single event by id

        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "invites", INVITES); //all invites
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "invites/user/*", USER_INVITES); //all invites specified user
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "invites/*", INVITE_ID); //single invite by id

        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "notifications", NOTIFICATIONS); //all notifications
        // Numeric pattern like the events entry, because notifications are also keyed by their
        // SQLite _id row id.
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "notifications/#", NOTIFICATION_ID); //single notification by id

        // Both the bare path and the path with a trailing query segment map to the same code. With
        // the bare path, getLastPathSegment returns "search_suggest_query" itself, and that string
        // becomes the search text.
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "search_suggest_query", SEARCH_SUGGEST);
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "search_suggest_query/*", SEARCH_SUGGEST);

        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transaction_associations", TRANSACTION_ASSOCIATIONS); //all transaction associations
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transaction_associations/transaction/*", TRANSACTION_ASSOCIATIONS_TRANSACTION); //all transaction associations for specified transaction
        // Registered after the literal "transaction" path, so transaction_associations/t1 resolves
        // to an id lookup of t1.
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transaction_associations/*", TRANSACTION_ASSOCIATION_ID); //single transaction association by id

        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions", TRANSACTIONS); //all transactions
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/account/*", ACCOUNT_TRANSACTIONS); //all transactions for specified account
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/envelope/*", ENVELOPE_TRANSACTIONS); //all transactions for specified envelope
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/incomes", INCOMES); //all incomes
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/incomes/user", USER_INCOMES); //all user non recurring incomes
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/incomes_recurring/house", HOUSE_RECURRING_INCOMES); //all recurring incomes
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/incomes_recurring/user", USER_RECURRING_INCOMES); //all user recurring incomes
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/payments", PAYMENTS); //all payment transactions
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/payments/house", HOUSE_PAYMENTS); //all house payment non recurring transactions
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/payments/user", USER_PAYMENTS); //all user non recurring payment transactions
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/payments_recurring/house", HOUSE_RECURRING_PAYMENTS); //all house recurring payments
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/payments_recurring/user", USER_RECURRING_PAYMENTS); //all user recurring payments
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/scheduled", SCHEDULED_TRANSACTIONS); // all scheduled transactions
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/search/*", SEARCH_TRANSACTIONS); //search transactions
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/user/*", USER_TRANSACTIONS); //all transactions for specified user
        // This wildcard is registered last among the transactions entries, so every literal second
        // segment wins over it. For example, transactions/incomes resolves to INCOMES, not to the
        // transaction whose id is "incomes".
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "transactions/*", TRANSACTION_ID); //single transaction by id

        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "users", USERS); //all users
        // Users have only a collection path and an id path, so users/anything resolves to USER_ID.
        uriMatcher.addURI("com.ixtazo.piebudget.contentprovider", "users/*", USER_ID); //single user by id
    }

    /**
     * The platform instantiates providers through a public no-argument constructor; setup is
     * deferred to onCreate.
     */
    public PieBudgetContentProvider() {
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri;

        // Events, invites and notifications report the SQLite row id instead. If their insert
        // throws, this stays 0 and the result is, for example, events/0.
        long rowId = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case ACCOUNTS:
                try {
                    db.insertOrThrow("Accounts", null, values);
                } catch (SQLException e) {
                    Log.e(logTag, "Could not insert account with id " + values.get("id"));
                }
                // The third argument is syncToNetwork. Here it is false, so observers are told
                // about the change but no network sync is requested.
                getContext().getContentResolver().notifyChange(uri, null, false);

                resultUri = Uri.parse("accounts/" + values.get("id"));
                break;
            case ENVELOPES:
                try {
                    db.insertOrThrow("Envelopes", null, values);
                } catch (SQLException e) {
                    Log.e(logTag, "Could not insert envelope with id " + values.get("id"));
                }
                getContext().getContentResolver().notifyChange(uri, null, false);

                resultUri = Uri.parse("envelopes/" + values.get("id"));
                break;
            case EVENTS:
                try {
                    rowId = db.insertOrThrow("Events", null, values);
                } catch (SQLException e) {
                    Log.e(logTag, "Could not insert event for type id " + values.get("type_id"));
                }
                // Events request a network sync only when PieBudgetApplication reports an active
                // subscription for this context.
                getContext().getContentResolver().notifyChange(uri, null, PieBudgetApplication.isSubscriptionActive(getContext()));

                resultUri = Uri.parse("events/" + rowId);
                break;
            case INVITES:
                try {
                    rowId = db.insertOrThrow("Invites", null, values);
                } catch (SQLException e) {
                    Log.e(logTag, "Could not insert invite with id " + values.get("id"));
                }
                // Invite inserts always pass syncToNetwork true, unlike the other tables in this
                // method.
                getContext().getContentResolver().notifyChange(uri, null, true);

                resultUri = Uri.parse("invites/" + rowId);
                break;
            case NOTIFICATIONS:
                try {
                    rowId = db.insertOrThrow("Notifications", null, values);
                } catch (SQLException e) {
                    Log.e(logTag, "Could not insert notification with id " + values.get("_id"));
                }
                getContext().getContentResolver().notifyChange(uri, null, false);

                resultUri = Uri.parse("notifications/" + rowId);
                break;
            case TRANSACTION_ASSOCIATIONS:
                try {
                    db.insertOrThrow("Transaction_associations", null, values);
                } catch (SQLException e) {
                    Log.e(logTag, "Could not insert transaction association with id " + values.get("id"));
                }
                getContext().getContentResolver().notifyChange(uri, null, false);

                resultUri = Uri.parse("transaction_associations/" + values.get("id"));
                break;
            case TRANSACTIONS:
                try {
                    db.insertOrThrow("Transactions", null, values);
                } catch (SQLException e) {
                    Log.e(logTag, "Could not insert transaction with id " + values.get("id"));
                }
                getContext().getContentResolver().notifyChange(uri, null, false);

                resultUri = Uri.parse("transactions/" + values.get("id"));
                break;
            case USERS:
                try {
                    db.insertOrThrow("Users", null, values);
                } catch (SQLException e) {
                    Log.e(logTag, "Could not insert user with id " + values.get("id"));
                }
                getContext().getContentResolver().notifyChange(uri, null, false);

                resultUri = Uri.parse("users/" + values.get("id"));
                break;
            default:
                // Id, user-scoped, house and search URIs are not insertable and end up here.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return resultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int returnCount = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        switch (uriMatcher.match(uri)) {
            case ACCOUNTS:
                // Each row is attempted independently. An exception is caught inside the loop so
                // it cannot stop the remaining rows or the transaction.
                for (ContentValues value : values) {
                    try {
                        db.insertOrThrow("Accounts", null, value);
                        returnCount++;
                    } catch (SQLException e) {
                        Log.e(logTag, "Could not insert account with id " + value.get("id"));
                    }
                }
                break;
            case ENVELOPES:
                for (ContentValues value : values) {
                    try {
                        db.insertOrThrow("Envelopes", null, value);
                        returnCount++;
                    } catch (SQLException e) {
                        Log.e(logTag, "Could not insert envelope with id " + value.get("id"));
                    }
                }
                break;
            case TRANSACTION_ASSOCIATIONS:
                for (ContentValues value : values) {
                    try {
                        db.insertOrThrow("Transaction_associations", null, value);
                        returnCount++;
                    } catch (SQLException e) {
                        Log.e(logTag, "Could not insert transaction association with id " + value.get("id"));
                    }
                }
                break;
            case TRANSACTIONS:
                for (ContentValues value : values) {
                    try {
                        db.insertOrThrow("Transactions", null, value);
                        returnCount++;
                    } catch (SQLException e) {
                        Log.e(logTag, "Could not insert transaction with id " + value.get("id"));
                    }
                }
                break;
            case USERS:
                for (ContentValues value : values) {
                    try {
                        db.insertOrThrow("Users", null, value);
                        returnCount++;
                    } catch (SQLException e) {
                        Log.e(logTag, "Could not insert user with id " + value.get("id"));
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // One notification covers the whole batch rather than one per row, and it is sent with
        // syncToNetwork false.
        getContext().getContentResolver().notifyChange(uri, null, false);
        // Marking the transaction successful before endTransaction is what makes it commit;
        // without this call endTransaction rolls back every row inserted above.
        db.setTransactionSuccessful();
        db.endTransaction();
        return returnCount;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
		  int deleted;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case ACCOUNTS:
                deleted = db.delete("Accounts", selection, selectionArgs);
                break;
            case ACCOUNT_ID:
                // For accounts/a1 this runs DELETE FROM Accounts WHERE Accounts.id = ? with "a1"
                // bound. It also notifies accountsUri explicitly, so observers registered on the
                // collection URI hear about single-row deletes as well.
                deleted = db.delete("Accounts", "Accounts.id = ?", new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(accountsUri, null, false);
                break;
            case ENVELOPES:
                deleted = db.delete("Envelopes", selection, selectionArgs);
                break;
            case ENVELOPE_ID:
                deleted = db.delete("Envelopes", "Envelopes.id = ?", new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(envelopesUri, null, false);
                break;
            case EVENTS:
                deleted = db.delete("Events", selection, selectionArgs);
                break;
            case EVENT_ID:
                // Events are matched on _id, the row id column, while most other tables in this
                // method use id.
                deleted = db.delete("Events", "Events._id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case INVITES:
                deleted = db.delete("Invites", selection, selectionArgs);
                break;
            case INVITE_ID:
                deleted = db.delete("Invites", "Invites.id = ?", new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(invitesUri, null, false);
                break;
            case NOTIFICATIONS:
                deleted = db.delete("Notifications", selection, selectionArgs);
                break;
            case NOTIFICATION_ID:
                deleted = db.delete("Notifications", "Notifications._id = ?", new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(notificationsUri, null, false);
                break;
            case TRANSACTION_ASSOCIATIONS:
                deleted = db.delete("Transaction_associations", selection, selectionArgs);
                break;
            case TRANSACTION_ASSOCIATION_ID:
                deleted = db.delete("Transaction_associations", "Transaction_associations.id = ?", new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(transactionAssociationsUri, null, false);
                break;
            case TRANSACTIONS:
                deleted = db.delete("Transactions", selection, selectionArgs);
                break;
            case TRANSACTION_ID:
                deleted = db.delete("Transactions", "Transactions.id = ?", new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(transactionsUri, null, false);
                break;
            case USERS:
                deleted = db.delete("Users", selection, selectionArgs);
                break;
            case USER_ID:
                // User id deletes get no extra collection notification; only the final notify on
                // the request URI is sent.
                deleted = db.delete("Users", "Users.id = ?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Runs for every matched URI, so id deletes notify twice: once on the collection URI and
        // once on the item URI.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return deleted;
    }

    @Override
    public boolean onCreate() {
        // Every other method gets its database from this helper, so nothing works until this runs.
        dbHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case ACCOUNTS:
                // The inner join with Users drops any account whose user_id has no matching user
                // row.
                queryBuilder.setTables("Accounts JOIN Users ON user_id = Users.id");
                // AND binds tighter than OR, so this reads as "own account, or someone else's
                // account with privacy not 0". For current user u1, an account of u2 with privacy
                // 0 is hidden, while one with privacy 1 is shown.
                queryBuilder.appendWhere("Accounts.user_id='" + AppPreferences.getUserId(getContext()) + "' OR Accounts.user_id != '"
                        + AppPreferences.getUserId(getContext()) + "' AND Accounts.privacy != 0");
                break;
            case USER_ACCOUNTS:
                queryBuilder.setTables("Accounts");
                queryBuilder.appendWhere("Accounts.user_id = '" + AppPreferences.getUserId(getContext()) + "'");
                break;
            case ACCOUNT_ID:
                queryBuilder.setTables("Accounts");
                // sqlEscapeString wraps the segment in single quotes and doubles any inner quote,
                // so a'b becomes 'a''b'.
                queryBuilder.appendWhere("Accounts.id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case ENVELOPES:
                queryBuilder.setTables("Envelopes");
                break;
            case HOUSE_ENVELOPES:
                queryBuilder.setTables("Envelopes");
                // House envelopes are not filtered by user; only parent_type is checked.
                queryBuilder.appendWhere("Envelopes.parent_type = 'house'");
                break;
            case USER_ENVELOPES:
                queryBuilder.setTables("Envelopes");
                // User envelopes are those whose parent is the current user, with parent_id
                // compared to the stored user id.
                queryBuilder.appendWhere("Envelopes.parent_type = 'user' AND Envelopes.parent_id = '" + AppPreferences.getUserId(getContext()) + "'");
                break;
            case ENVELOPE_ID:
                queryBuilder.setTables("Envelopes");
                queryBuilder.appendWhere("Envelopes.id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case EVENTS:
                queryBuilder.setTables("Events");
                break;
            case USER_EVENTS:
                queryBuilder.setTables("Events");
                queryBuilder.appendWhere("Events.user_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case EVENT_ID:
                queryBuilder.setTables("Events");
                // The # matcher pattern lets only digits reach this case, so the segment is a
                // plain number, for example events/42 gives Events._id = 42.
                queryBuilder.appendWhere("Events._id = " + uri.getLastPathSegment());
                break;
            case INVITES:
                queryBuilder.setTables("Invites");
                break;
            case USER_INVITES:
                queryBuilder.setTables("Invites");
                queryBuilder.appendWhere("Invites.user_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case INVITE_ID:
                queryBuilder.setTables("Invites");
                queryBuilder.appendWhere("Invites.id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case NOTIFICATIONS:
                queryBuilder.setTables("Notifications");
                break;
            case SEARCH_SUGGEST:
                assert uri.getLastPathSegment() != null;
                // The text is lower-cased and split on single spaces. A double space yields an
                // empty token, and its pattern '%%' matches any value.
                String query = uri.getLastPathSegment().toLowerCase(Locale.getDefault());
                String[] tokens = query.split(Pattern.quote(" "));
                queryBuilder = buildSearchQuery(tokens);
                // The aliases are the column names the search framework reads: _id, suggest_text_1
                // and suggest_intent_data_id. Both the suggestion text and the intent data id
                // carry the transaction name.
                String[] columns = new String[] {
                        "Transactions.id AS " + BaseColumns._ID,
                        "Transactions.name AS " + SearchManager.SUGGEST_COLUMN_TEXT_1,
                        "Transactions.name AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                };
                queryBuilder.setTables("Transactions");
                SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
                assert readableDatabase != null;
                // Returns early, so the caller's projection, selection and sort order are ignored,
                // and the cursor gets no notification URI.
                return queryBuilder.query(readableDatabase, columns, null, null, null, null, null);
            case TRANSACTION_ASSOCIATIONS:
                queryBuilder.setTables("Transaction_associations");
                break;
            case TRANSACTION_ASSOCIATIONS_TRANSACTION:
                // The left joins keep associations whose account or envelope row is missing; the
                // columns from the absent table come back null.
                queryBuilder.setTables("Transaction_associations LEFT JOIN Accounts ON account_id = Accounts.id LEFT JOIN Envelopes ON envelope_id = Envelopes.id");
                queryBuilder.appendWhere("Transaction_associations.transaction_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case TRANSACTION_ASSOCIATION_ID:
                queryBuilder.setTables("Transaction_associations");
                queryBuilder.appendWhere("Transaction_associations.id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case TRANSACTIONS:
                queryBuilder.setTables("Transactions");
                break;
            case ACCOUNT_TRANSACTIONS:
                // Transactions is aliased as current_transactions, so caller selections and
                // projections must use that alias. The inner join keeps only transactions that
                // have an association, and the left join with Users keeps rows whose user is
                // missing.
                queryBuilder.setTables("Transactions AS current_transactions JOIN Transaction_associations ON current_transactions.id = Transaction_associations.transaction_id " +
                        "LEFT JOIN Users ON user_id = Users.id");
                queryBuilder.appendWhere("Transaction_associations.account_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case ENVELOPE_TRANSACTIONS:
                queryBuilder.setTables("Transactions AS current_transactions JOIN Transaction_associations ON current_transactions.id = Transaction_associations.transaction_id " +
                        "LEFT JOIN Users ON user_id = Users.id");
                queryBuilder.appendWhere("Transaction_associations.envelope_id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case INCOMES:
                queryBuilder.setTables("Transactions");
                queryBuilder.appendWhere("Transactions.type = 'income'");
                break;
            case USER_INCOMES:
                queryBuilder.setTables("Transactions");
                // A null scheduled_date marks a one-off income, and a non-null one marks a
                // recurring income. This case takes the current user's one-off incomes.
                queryBuilder.appendWhere("Transactions.type = 'income' AND Transactions.scheduled_date IS NULL AND Transactions.user_id = '" + AppPreferences.getUserId(getContext()) + "'");
                break;
            case HOUSE_RECURRING_INCOMES:
                queryBuilder.setTables("Transactions");
                // Recurring incomes for the house are every scheduled income, with no user or
                // envelope filter.
                queryBuilder.appendWhere("Transactions.type = 'income' AND Transactions.scheduled_date IS NOT NULL");
                break;
            case USER_RECURRING_INCOMES:
                queryBuilder.setTables("Transactions");
                queryBuilder.appendWhere("Transactions.type = 'income' AND Transactions.scheduled_date IS NOT NULL AND Transactions.user_id='"
                        + AppPreferences.getUserId(getContext()) + "'");
                break;
            case PAYMENTS:
                queryBuilder.setTables("Transactions");
                queryBuilder.appendWhere("Transactions.type='payment'");
                break;
            case HOUSE_PAYMENTS:
                // parent_type comes from Envelopes through the association. A payment linked to
                // several house envelopes therefore appears once per association row. The inner
                // join with Users also drops payments whose user row is missing.
                queryBuilder.setTables("Transactions JOIN Transaction_associations ON Transactions.id = Transaction_associations.transaction_id " +
                        "JOIN Envelopes ON Transaction_associations.envelope_id = Envelopes.id " +
                        "JOIN Users ON user_id = Users.id");
                queryBuilder.appendWhere("Transactions.type = 'payment' AND scheduled_date IS NULL AND parent_type ='house'");
                break;
            case USER_PAYMENTS:
                queryBuilder.setTables("Transactions");
                queryBuilder.appendWhere("Transactions.type = 'payment' AND scheduled_date IS NULL AND user_id = '" + AppPreferences.getUserId(getContext()) + "'");
                break;
            case HOUSE_RECURRING_PAYMENTS:
                queryBuilder.setTables("Transactions JOIN Transaction_associations ON Transactions.id = Transaction_associations.transaction_id " +
                        "JOIN Envelopes ON Transaction_associations.envelope_id = Envelopes.id");
                // Same join through Envelopes as house payments, without Users, and limited to
                // scheduled payments.
                queryBuilder.appendWhere("Transactions.type='payment' AND scheduled_date IS NOT NULL AND parent_type = 'house'");
                break;
            case USER_RECURRING_PAYMENTS:
                queryBuilder.setTables("Transactions");
                queryBuilder.appendWhere("Transactions.type = 'payment' AND scheduled_date IS NOT NULL AND user_id = '" + AppPreferences.getUserId(getContext()) + "'");
                break;
            case SCHEDULED_TRANSACTIONS:
                queryBuilder.setTables("Transactions");
                // Covers the current user's scheduled incomes and payments alike, since type is
                // not checked.
                queryBuilder.appendWhere("Transactions.scheduled_date IS NOT NULL AND user_id = '" + AppPreferences.getUserId(getContext()) + "'");
                break;
            case SEARCH_TRANSACTIONS:
                assert uri.getLastPathSegment() != null;
                String transactionQuery = uri.getLastPathSegment().toLowerCase(Locale.getDefault());
                String[] transactionTokens = transactionQuery.split(Pattern.quote(" "));
                queryBuilder = buildSearchQuery(transactionTokens);
                // The join to Transaction_associations yields one row per association. DISTINCT
                // folds a transaction with two associations back into one row when the projected
                // columns are equal.
                queryBuilder.setDistinct(true);
                // Setting the tables after buildSearchQuery is fine: the builder keeps its tables
                // and its WHERE text separately.
                queryBuilder.setTables("Transactions JOIN Transaction_associations ON Transactions.id = Transaction_associations.transaction_id JOIN Users ON user_id = Users.id");
                break;
            case USER_TRANSACTIONS:
                queryBuilder.setTables("Transactions JOIN Users ON user_id = Users.id");
                queryBuilder.appendWhere("Users.id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case TRANSACTION_ID:
                queryBuilder.setTables("Transactions JOIN Users ON user_id = Users.id");
                queryBuilder.appendWhere("Transactions.id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case USERS:
                queryBuilder.setTables("Users");
                break;
            case USER_ID:
                queryBuilder.setTables("Users");
                queryBuilder.appendWhere("Users.id = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // groupBy and having are always null. The caller's selectionArgs bind only to placeholders
        // in the caller's own selection.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor observes the request URI, so a later notifyChange on it, or on an ancestor
        // the resolver also notifies, reloads the data.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case ACCOUNTS:
                updated = db.update("Accounts", values, selection, selectionArgs);
                break;
            case ACCOUNT_ID:
                updated = db.update("Accounts", values, "Accounts.id = ?", new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(accountsUri, null);
                break;
            case ENVELOPES:
                updated = db.update("Envelopes", values, selection, selectionArgs);
                break;
            case ENVELOPE_ID:
                updated = db.update("Envelopes", values, "Envelopes.id = ?", new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(envelopesUri, null);
                break;
            case USER_ENVELOPES:
                // Ignores the caller's selection and updates every envelope owned by the current
                // user. For user u1 this becomes parent_type = 'user' AND parent_id = 'u1', with
                // u1 bound as a parameter.
                updated = db.update("Envelopes", values, "parent_type = 'user' AND parent_id = ?",
                        new String[]{AppPreferences.getUserId(getContext())});
                break;
            case TRANSACTION_ASSOCIATIONS:
                updated = db.update("Transaction_associations", values, selection, selectionArgs);
                break;
            case TRANSACTION_ASSOCIATION_ID:
                updated = db.update("Transaction_associations", values, "Transaction_associations.id = ?", new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(transactionAssociationsUri, null);
                break;
            case TRANSACTIONS:
                updated = db.update("Transactions", values, selection, selectionArgs);
                break;
            case TRANSACTION_ID:
                updated = db.update("Transactions", values, "Transactions.id = ?", new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(transactionsUri, null);
                break;
            case USERS:
                updated = db.update("Users", values, selection, selectionArgs);
                break;
            case USER_ID:
                updated = db.update("Users", values, "Users.id = ?", new String[]{uri.getLastPathSegment()});
                break;
            default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Sent for every matched URI, so id updates notify both the collection URI and the item
        // URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }

    /**
     * Builds a WHERE clause from two groups of token tests joined by OR. Because AND binds tighter
     * than OR, "coffee 5" becomes (amount contains coffee AND amount contains 5) OR (name contains
     * coffee AND name contains 5). Every token must match within the same column. LIKE in SQLite
     * ignores ASCII case, and the tokens are already lower-cased by the callers.
     */
    private SQLiteQueryBuilder buildSearchQuery(String[] tokens) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int tokenLength = tokens.length;
        int i = 0;
        for (; i < tokenLength; i++) {
            // quotes are doubled so the token stays inside the SQL string literal
            String token = tokens[i].replace("'", "''");
            if (i > 0) {
                queryBuilder.appendWhere(" AND ");
            }
            // Any value containing the token anywhere satisfies the first LIKE. The three
            // space-bounded patterns match word-start, inner-word and word-end positions, and
            // those are cases the first pattern already accepts.
            queryBuilder.appendWhere(" (" +
                    "Transactions.amount LIKE '%" + token + "%' OR " +
                    "Transactions.amount LIKE '" + token + " %' OR " +
                    "Transactions.amount LIKE '% " + token + " %' OR " +
                    "Transactions.amount LIKE '% " + token + "') ");
        }
        // This OR relies on SQL precedence rather than on parentheses around each group.
        queryBuilder.appendWhere(" OR ");
        i = 0;
        for (; i < tokenLength; i++) {
            // The same quote doubling as in the amount loop, so a name search for o'clock stays
            // inside the literal as o''clock.
            String token = tokens[i].replace("'", "''");
            if (i > 0) {
                queryBuilder.appendWhere(" AND ");
            }
            queryBuilder.appendWhere(" (" +
                    "Transactions.name LIKE '%" + token + "%' OR " +
                    "Transactions.name LIKE '" + token + " %' OR " +
                    "Transactions.name LIKE '% " + token + " %' OR " +
                    "Transactions.name LIKE '% " + token + "') ");
        }
        return queryBuilder;
    }

    /**
     * Empties every table by deleting through each collection URI with a null selection, which
     * removes all rows. Going through the ContentResolver means each delete also sends that
     * table's change notification, so any open lists refresh to empty. The deleted counts are not
     * used.
     */
    public static void clearAllData(Context context) {
        context.getContentResolver().delete(accountsUri, null, null);
        context.getContentResolver().delete(envelopesUri, null, null);
        context.getContentResolver().delete(eventsUri, null, null);
        context.getContentResolver().delete(invitesUri, null, null);
        context.getContentResolver().delete(notificationsUri, null, null);
        context.getContentResolver().delete(transactionsUri, null, null);
        context.getContentResolver().delete(transactionAssociationsUri, null, null);
        context.getContentResolver().delete(usersUri, null, null);
    }

}
