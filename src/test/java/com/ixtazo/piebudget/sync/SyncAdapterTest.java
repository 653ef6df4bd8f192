/*
 * Exercises sign-up, sign-in and SyncAdapter.onPerformSync against the replacement server from
 * TestServer. The local provider plays one device at a time: recordPayment fills it with a user,
 * an account with a payment and their queued events. sync() points the app at a user and runs the
 * adapter directly, and clearAllData between syncs turns the same database into a second, empty
 * device. The tests check that a subscriber's queue is uploaded and downloaded elsewhere, that a
 * free user's queue stays local, and that the download_initializer extra rebuilds an emptied
 * database.
 */
package com.ixtazo.piebudget.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.account.AccountAuthenticator;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Event;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.server.ReplacementServer;
import com.ixtazo.piebudget.server.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;


@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
    private Context context;
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // TestServer.get() returns the shared server, starting a fresh one if another sandbox
        // owned it.
        server = TestServer.get();
    }



    /**
     * Reads one account's balance through its item URI; the assert fails the test if the account
     * row is missing.
     */
    private double balance(String accountId) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(PieBudgetContentProvider.accountsUri + "/" + accountId),
                new String[]{"balance"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        double balance = cursor.getDouble(0);
        cursor.close();
        return balance;
    }

    private void sync(User user, Bundle extras) {
        // The current user id and the system account must both be set before the adapter runs,
        // because the account is looked up again by that id.
        AppPreferences.setUserId(context, user.getId());
        AccountAuthenticator.saveUserAccount(context, user);
        // The adapter is called synchronously with the provider's authority, so all upload and
        // download is finished when this returns.
        new SyncAdapter(context, true, false).onPerformSync(AccountAuthenticator.getAccountByUserId(context, user.getId()),
                extras, "com.ixtazo.piebudget.contentprovider", null, new SyncResult());
    }

    /** A user row, an account holding a payment of 12.5 out of 100, and their queued events. */
    private void recordPayment(User user, String accountId, String subscriptionEnd) {
        Rows.insert(PieBudgetContentProvider.usersUri, "id", user.getId(), "email", user.getEmail(), "subscription_end_date", subscriptionEnd);
        // The 87.5 balance already reflects the 12.5 payment taken from 100; privacy 1 marks the
        // account.
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", accountId, "name", "Cash", "balance", 87.5, "currency", "EUR", "privacy", 1, "user_id", user.getId());
        // The transaction and association ids are derived from the account id, so several tests
        // can use distinct rows.
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", accountId + "-t", "name", "Bread", "amount", 12.5, "currency", "EUR", "type", "payment", "user_id", user.getId());
        Rows.insert(PieBudgetContentProvider.transactionAssociationsUri, "id", accountId + "-ta", "transaction_id", accountId + "-t", "account_id", accountId, "amount", 12.5);
        // The three events queue the account, the transaction and the association for upload, in
        // that order.
        Rows.insert(PieBudgetContentProvider.eventsUri, "action", Event.ACTION_CREATE, "type", Event.TYPE_ACCOUNT, "type_id", accountId, "user_id", user.getId());
        Rows.insert(PieBudgetContentProvider.eventsUri, "action", Event.ACTION_CREATE, "type", Event.TYPE_TRANSACTION, "type_id", accountId + "-t", "user_id", user.getId());
        Rows.insert(PieBudgetContentProvider.eventsUri, "action", Event.ACTION_CREATE, "type", Event.TYPE_TRANSACTION_ASSOCIATION, "type_id", accountId + "-ta", "user_id", user.getId());
    }

    @Test
    public void signUpStoresTheUserOnce() throws Exception {
        TestServer.signUp("once@example.org");
        try {
            // The second sign-up uses the same email and must fail with CONFLICT rather than
            // create a second user.
            TestServer.signUp("once@example.org");
            fail("a second sign-up of the same email was taken");
        } catch (HttpClientErrorException e) {
            assertEquals(HttpStatus.CONFLICT, e.getStatusCode());
        }
    }

    @Test
    public void signInByEmailReturnsTheUserWithAToken() throws Exception {
        TestServer.signUp("token@example.org");
        User user = TestServer.signIn("token@example.org", "secret1", null);
        assertNotNull(user.getAuthToken());
        assertEquals("token@example.org", user.getEmail());
        try {
            // A wrong password must be refused with UNAUTHORIZED.
            TestServer.signIn("token@example.org", "wrong", null);
            fail("a wrong password signed in");
        } catch (HttpClientErrorException e) {
            assertEquals(HttpStatus.UNAUTHORIZED, e.getStatusCode());
        }
    }

    @Test
    public void subscribedUploadReachesASecondDeviceWithItsBalances() throws Exception {
        User phone = TestServer.signUp("sub@example.org");
        // Signing in again with the same email gives a second device of the same user, used later
        // as the tablet.
        User tablet = TestServer.signIn("sub@example.org", "secret1", null);
        // The subscription end date is set on the server; recordPayment stores the same date on
        // the local user row.
        server.subscribe("sub@example.org", "2099-01-01 00:00:00");
        recordPayment(phone, "acc-sub", "2099-01-01 00:00:00");

        sync(phone, new Bundle());
        // A queue of 0 events after the sync shows that every queued event was uploaded and
        // removed.
        assertEquals(0, Rows.count(Uri.parse(PieBudgetContentProvider.userEventsUri + "/" + phone.getId())));

        // the tablet starts empty with its own user row and downloads the phone's changes
        PieBudgetContentProvider.clearAllData(context);
        // The tablet needs its own user row before syncing because the database was emptied.
        Rows.insert(PieBudgetContentProvider.usersUri, "id", tablet.getId(), "email", tablet.getEmail());
        sync(tablet, new Bundle());
        // The tablet ends at -12.5, the payment taken from zero, unlike the 87.5 that the
        // initializer path below restores.
        assertEquals(-12.5, balance("acc-sub"), 0.001);
        assertEquals(1, Rows.count(Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri + "/acc-sub-t")));
    }

    @Test
    public void unsubscribedQueueStaysUnsent() throws Exception {
        User phone = TestServer.signUp("free@example.org");
        recordPayment(phone, "acc-free", null);

        sync(phone, new Bundle());

        // All three events remain, so nothing was sent for a user without a subscription.
        assertEquals(3, Rows.count(Uri.parse(PieBudgetContentProvider.userEventsUri + "/" + phone.getId())));
        try {
            // Deleting the account on the server returns NOT_FOUND, which shows that the account
            // was never uploaded.
            ApiClient.deleteAccount("acc-free", phone.getAuthToken());
            fail("the free user's account reached the server");
        } catch (HttpClientErrorException e) {
            assertEquals(HttpStatus.NOT_FOUND, e.getStatusCode());
        }
    }

    @Test
    public void initializerFillsAnEmptyDatabase() throws Exception {
        User phone = TestServer.signUp("init@example.org");
        server.subscribe("init@example.org", "2099-01-01 00:00:00");
        recordPayment(phone, "acc-init", "2099-01-01 00:00:00");
        sync(phone, new Bundle());

        PieBudgetContentProvider.clearAllData(context);
        Bundle extras = new Bundle();
        // The download_initializer extra selects a full download for an emptied database instead
        // of the usual event exchange.
        extras.putBoolean("download_initializer", true);
        // A fresh sign-in gives a new device of the same user to sync as.
        sync(TestServer.signIn("init@example.org", "secret1", null), extras);

        // The restored balance is the 87.5 stored on the phone, not a recomputed one.
        assertEquals(87.5, balance("acc-init"), 0.001);
        // Exactly one user row exists after the initializer, although clearAllData left none.
        assertEquals(1, Rows.count(PieBudgetContentProvider.usersUri));
        assertEquals(1, Rows.count(Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri + "/acc-init-t")));
    }
}
