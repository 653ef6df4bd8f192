/*
 * Checks the content provider end to end through the app's ContentResolver. Rows are written with
 * the `Rows` helper and read back through item URIs, per-user URIs and search-suggestion URIs.
 * Each test starts from the two users inserted in setUp, with u1 set as the signed-in user. A last
 * test covers the JSON keys that the model containers produce with Gson.
 */
package com.ixtazo.piebudget.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Account;
import com.ixtazo.piebudget.model.AccountContainer;
import com.ixtazo.piebudget.model.Envelope;
import com.ixtazo.piebudget.model.EnvelopeContainer;
import com.ixtazo.piebudget.model.Event;
import com.ixtazo.piebudget.model.Transaction;
import com.ixtazo.piebudget.model.TransactionContainer;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.model.UserContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric provides a working ContentResolver and application context, so the provider runs
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PieBudgetContentProviderTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The application context is both the resolver's source and the store that AppPreferences
        // writes to.
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // u1 is made the current user before any row is written, so the per-user URIs and the
        // privacy filtering below are judged from u1's view.
        AppPreferences.setUserId(context, "u1");
        Rows.insert(PieBudgetContentProvider.usersUri, "id", "u1", "first_name", "Ann", "currency", "EUR");
        // Bob (u2) is the other user whose accounts test the privacy rule; he has no currency, so
        // that column may stay empty.
        Rows.insert(PieBudgetContentProvider.usersUri, "id", "u2", "first_name", "Bob");
    }



    @Test
    public void storesAndReadsEntitiesWithTheirEvents() {
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a1", "name", "Cash", "balance", 10.5, "currency", "EUR", "privacy", 0, "user_id", "u1");
        // Each entity is followed by its own ACTION_CREATE event row for u1, so three events exist
        // by the end: account, envelope and transaction.
        Rows.insert(PieBudgetContentProvider.eventsUri, "action", Event.ACTION_CREATE, "type", Event.TYPE_ACCOUNT, "type_id", "a1", "user_id", "u1");
        // The envelope belongs to the user through parent_id/parent_type, not through a user_id
        // column.
        Rows.insert(PieBudgetContentProvider.envelopesUri, "id", "e1", "name", "Food", "budget", 200.0, "parent_id", "u1", "parent_type", "user");
        Rows.insert(PieBudgetContentProvider.eventsUri, "action", Event.ACTION_CREATE, "type", Event.TYPE_ENVELOPE, "type_id", "e1", "user_id", "u1");
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "t1", "name", "Bread", "amount", 2.5, "type", "payment", "user_id", "u1");
        // One transaction is split into two association rows, one tying it to the account and one
        // to the envelope, both for the full 2.5.
        Rows.insert(PieBudgetContentProvider.transactionAssociationsUri, "id", "ta1", "transaction_id", "t1", "account_id", "a1", "amount", 2.5);
        Rows.insert(PieBudgetContentProvider.transactionAssociationsUri, "id", "ta2", "transaction_id", "t1", "envelope_id", "e1", "amount", 2.5);
        Rows.insert(PieBudgetContentProvider.eventsUri, "action", Event.ACTION_CREATE, "type", Event.TYPE_TRANSACTION, "type_id", "t1", "user_id", "u1");

        // Appending "/a1" to the collection URI turns the query into a single-row lookup by id.
        Cursor account = resolver.query(Uri.parse(PieBudgetContentProvider.accountsUri + "/a1"), null, null, null, null);
        assertTrue(account.moveToFirst());
        assertEquals("Cash", account.getString(account.getColumnIndex("name")));
        assertEquals(10.5, account.getDouble(account.getColumnIndex("balance")), 0);
        account.close();
        // The per-user envelope count is 1: only the envelope with parent u1 exists.
        assertEquals(1, Rows.count(PieBudgetContentProvider.userEnvelopesUri));
        assertEquals(1, Rows.count(PieBudgetContentProvider.userPaymentsUri));
        // Both associations of t1 are listed under the transaction's URI: the account one and the
        // envelope one.
        assertEquals(2, Rows.count(Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri + "/t1")));
        // Only the three event rows inserted above count; the user rows from setUp came with no
        // events.
        assertEquals(3, Rows.count(Uri.parse(PieBudgetContentProvider.userEventsUri + "/u1")));

        // another user's private account stays hidden, a visible one is listed
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a2", "name", "Secret", "privacy", 0, "user_id", "u2");
        // Privacy 2 on u2's account is the value the test treats as visible to u1.
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a3", "name", "Shared", "privacy", 2, "user_id", "u2");
        // The two rows counted are u1's a1 and u2's a3; a2 with privacy 0 is left out, so 2 of the
        // 3 accounts show.
        assertEquals(2, Rows.count(PieBudgetContentProvider.accountsUri));
    }

    @Test
    public void searchSuggestionsMatchNamesAndAmounts() {
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "t1", "name", "Bread and milk", "amount", 2.5, "type", "payment", "user_id", "u1");
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "t2", "name", "Salary", "amount", 1500.0, "type", "income", "user_id", "u1");

        // The search text differs in case and word order from the name, yet exactly t1 matches;
        // "Salary" has neither word.
        Cursor cursor = resolver.query(Uri.parse("content://com.ixtazo.piebudget.contentprovider/search_suggest_query/MILK bread"), null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Bread and milk", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        cursor.close();
        // A number as the query matches the 1500.0 amount, so amounts are searched as well as
        // names; only t2 has it.
        cursor = resolver.query(Uri.parse("content://com.ixtazo.piebudget.contentprovider/search_suggest_query/1500"), null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void clearAllDataEmptiesEveryTable() {
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a1", "name", "Cash", "user_id", "u1");
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "t1", "name", "Bread", "user_id", "u1");
        // The association refers to both a1 and t1, so rows exist in every table the assertions
        // check.
        Rows.insert(PieBudgetContentProvider.transactionAssociationsUri, "id", "ta1", "transaction_id", "t1", "account_id", "a1");
        Rows.insert(PieBudgetContentProvider.eventsUri, "action", Event.ACTION_CREATE, "type", Event.TYPE_ACCOUNT, "type_id", "a1", "user_id", "u1");

        // clearAllData is a static call that takes the context and needs no resolver.
        PieBudgetContentProvider.clearAllData(context);

        // The users count of 0 shows that the setUp rows for u1 and u2 are removed as well, not
        // just rows from this test.
        assertEquals(0, Rows.count(PieBudgetContentProvider.usersUri));
        assertEquals(0, Rows.count(PieBudgetContentProvider.transactionsUri));
        assertEquals(0, Rows.count(PieBudgetContentProvider.transactionAssociationsUri));
        assertEquals(0, Rows.count(PieBudgetContentProvider.eventsUri));
    }

    @Test
    public void containersSerializeToTheServerKeys() {
        // Gson omits null fields by default, so only the fields set here and the primitive fields
        // with their defaults (0, 0.0, false) appear.
        Gson gson = new Gson();
        Account account = new Account();
        account.setId("a1");
        account.setUserId("u1");
        AccountContainer accounts = new AccountContainer();
        accounts.setAccount(account);
        // The container wraps the entity under the singular key "account"; balance and privacy
        // appear because they are primitives.
        assertEquals("{\"account\":{\"balance\":0.0,\"id\":\"a1\",\"privacy\":0,\"userId\":\"u1\"}}", gson.toJson(accounts));

        Envelope envelope = new Envelope();
        envelope.setParentType("house");
        envelope.setSavings(true);
        EnvelopeContainer envelopes = new EnvelopeContainer();
        envelopes.setEnvelope(envelope);
        // The boolean fields serialize as "isReset" and "isSavings"; setSavings(true) shows up as
        // "isSavings":true.
        assertEquals("{\"envelope\":{\"balance\":0.0,\"budget\":0.0,\"parentType\":\"house\",\"isReset\":false,\"isSavings\":true}}", gson.toJson(envelopes));

        Transaction transaction = new Transaction();
        transaction.setScheduledDate("2026-01-01 00:00:00");
        transaction.setPrimary(true);
        TransactionContainer transactions = new TransactionContainer();
        transactions.setTransaction(transaction);
        // The scheduled date is sent as the exact string that was set, with no date conversion.
        assertEquals("{\"transaction\":{\"amount\":0.0,\"isPrimary\":true,\"recurringPeriod\":0,\"recurringType\":0,"
                + "\"scheduledDate\":\"2026-01-01 00:00:00\"}}", gson.toJson(transactions));

        User user = new User();
        user.setSetUp(true);
        UserContainer users = new UserContainer();
        users.setUser(user);
        // setSetUp(true) appears under the key "isSetUp".
        assertEquals("{\"user\":{\"invitesCount\":0,\"isSetUp\":true}}", gson.toJson(users));
    }
}
