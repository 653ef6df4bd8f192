/*
 * Runs the main activity in a landscape tablet configuration, where the accounts screen sets its
 * list, detail and third pane side by side. One test opens the activity from notification-style
 * intents whose account, transaction or envelope no longer exists, and asks only that the target
 * screen finish loading. The other walks from an account to its transaction and checks the pane
 * widths and the title. Each test starts its own host and user, and tearDown closes every launched
 * activity.
 */
package com.ixtazo.piebudget.view.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.view.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class TabletTest {

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /**
     * A list counts as loaded once its adapter is a support CursorAdapter holding a cursor, even
     * an empty one. A list not yet in the layout gives false, so the wait keeps going.
     */
    private static boolean loaded(ListView list) {
        return list != null && list.getAdapter() instanceof android.support.v4.widget.CursorAdapter
                && ((android.support.v4.widget.CursorAdapter) list.getAdapter()).getCursor() != null;
    }

    /**
     * Launches a fresh MainActivity with the extras a tapped notification carries; the transaction
     * id "gone" never matches a stored row in these tests.
     */
    private static MainActivity tap(String accountId) throws Exception {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("account_id", accountId).putExtra("account_type", 2).putExtra("transaction_id", "gone");
        return (MainActivity) Host.launch(MainActivity.class, tap);
    }

    @Test
    public void aNotificationWhoseRowsAreGoneStillOpensItsScreen() throws Exception {
        Host.start();
        Rows.setUpUser("me", null);
        // No account "gone" exists, yet the accounts list must still finish loading.
        MainActivity noAccount = tap("gone");
        Host.until(() -> loaded(noAccount.findViewById(R.id.fragment_accounts_list_listview)));
        // Closing between cases makes each tap start a new activity instead of reaching the
        // previous one.
        Host.closeAll();

        // the account is there, its transaction is not
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a1", "name", "Cash", "balance", 87.5, "currency", "USD", "privacy", 0, "user_id", "me");
        MainActivity noTransaction = tap("a1");
        // Waits until the transactions screen shows its empty text rather than a row.
        Host.until(() -> noTransaction.findViewById(R.id.fragment_transactions_list_textview_empty) != null
                && noTransaction.findViewById(R.id.fragment_transactions_list_textview_empty).getVisibility() == android.view.View.VISIBLE);
        Host.closeAll();

        // an envelope tap reaching the running app, its envelope gone
        org.robolectric.android.controller.ActivityController<MainActivity> running = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent hands the intent to the activity that is already running, instead of launching
        // a new one.
        running.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("envelope_id", "gone").putExtra("account_type", 2));
        Host.until(() -> loaded(running.get().findViewById(R.id.fragment_envelopes_list_listview)));
        // Ends the controller's lifecycle, because tearDown only closes what Host launched.
        running.pause().stop().destroy();
    }

    @Test
    public void accountsThreePanesShowTheAccountThenTheTransaction() throws Exception {
        Host.start();
        Rows.setUpUser("me", null);
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a1", "name", "Cash", "balance", 87.5, "currency", "USD", "privacy", 0, "user_id", "me");
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "t1", "name", "Bread", "amount", 12.5, "currency", "USD", "type", "payment",
                "user_id", "me", "created_at", "2026-03-01 10:00:00");
        Rows.insert(PieBudgetContentProvider.transactionAssociationsUri, "id", "ta1", "transaction_id", "t1", "account_id", "a1", "amount", 12.5);
        MainActivity activity = (MainActivity) Host.launch(MainActivity.class, null);
        activity.onNavigationDrawerItemSelected(1, "Accounts");
        Host.step();
        ListView accounts = activity.findViewById(R.id.fragment_accounts_list_listview);
        // There is exactly one account, so an adapter count of 1 means its data has arrived.
        Host.until(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1);
        // list and detail share the width; the right pane waits outside the screen
        int left = activity.findViewById(R.id.fragment_accounts_framelayout_left).getWidth();
        int middle = activity.findViewById(R.id.fragment_accounts_framelayout_middle).getWidth();
        assertTrue(left > 0 && middle > left);
        assertEquals(0, activity.findViewById(R.id.fragment_accounts_framelayout_right).getWidth());
        // The click opens the account's transactions inside this same activity, so the
        // transactions list is looked up here and not in a started intent.
        accounts.performItemClick(null, 0, 0);
        Host.step();

        StickyListHeadersListView transactions = activity.findViewById(R.id.fragment_transactions_list_stickylistview);
        Host.until(() -> transactions != null && transactions.getAdapter() != null && transactions.getAdapter().getCount() == 1);
        // Header views come first in the wrapped list, so this position is the Bread row, and its
        // detail must show in this activity's view tree.
        transactions.getWrappedList().performItemClick(null, transactions.getHeaderViewsCount(), 0);
        Host.until(() -> activity.findViewById(R.id.fragment_transaction_detail_textview_title) != null
                && "Bread".contentEquals(((TextView) activity.findViewById(R.id.fragment_transaction_detail_textview_title)).getText()));
        // After the drill-down, the action bar title shows the chosen account's name.
        assertEquals("Cash", activity.getSupportActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.fragment_accounts_framelayout_right));
    }
}
