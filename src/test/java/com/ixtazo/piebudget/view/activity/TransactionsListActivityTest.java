/*
 * Fills the content provider with one user, a Cash account and two transactions on it. It then
 * launches the transactions list either as an account's list or as a search, and checks what the
 * list shows. Rows appear only after launch, so each test waits through Host until the list
 * adapter holds them. Host is started in setUp before any row is inserted, and every row uses the
 * same user id, me, that AppPreferences holds.
 */
package com.ixtazo.piebudget.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.view.accounts.FilterSearchResultsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class TransactionsListActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
        // The current user is me, the same id used as user_id on every row below.
        AppPreferences.setUserId(context, "me");
        Rows.insert(PieBudgetContentProvider.usersUri, "id", "me", "first_name", "Ann");
        // Rows.insert takes alternating column names and values; Cash holds 87.5 USD.
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a1", "name", "Cash", "balance", 87.5, "currency", "USD", "privacy", 0, "user_id", "me");
        // Bread is a 12.5 USD payment and Salary a 100.0 USD income, a day apart, and each is tied
        // to Cash (a1) through a transaction association row.
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "t1", "name", "Bread", "amount", 12.5, "currency", "USD", "type", "payment",
                "user_id", "me", "created_at", "2026-03-01 10:00:00");
        Rows.insert(PieBudgetContentProvider.transactionAssociationsUri, "id", "ta1", "transaction_id", "t1", "account_id", "a1", "amount", 12.5);
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "t2", "name", "Salary", "amount", 100.0, "currency", "USD", "type", "income",
                "user_id", "me", "created_at", "2026-03-02 10:00:00");
        Rows.insert(PieBudgetContentProvider.transactionAssociationsUri, "id", "ta2", "transaction_id", "t2", "account_id", "a1", "amount", 100.0);
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }


    /**
     * Finds the sticky list and waits until its adapter exists and has at least one row; callers
     * then check the exact count.
     */
    private StickyListHeadersListView list(TransactionsListActivity activity) throws Exception {
        StickyListHeadersListView list = activity.findViewById(R.id.fragment_transactions_list_stickylistview);
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void accountListOpensATransactionsDetail() throws Exception {
        Intent intent = new Intent(context, TransactionsListActivity.class);
        // Extras that open the list for account a1 in USD, titled Cash, for user me.
        intent.putExtra("fragment_type", 1);
        intent.putExtra("account_id", "a1");
        intent.putExtra("currency", "USD");
        intent.putExtra("title", "Cash");
        intent.putExtra("type", 2);
        intent.putExtra("user_id", "me");
        TransactionsListActivity activity = (TransactionsListActivity) Host.launch(TransactionsListActivity.class, intent);
        StickyListHeadersListView list = list(activity);
        // Both transactions tied to a1 are listed.
        assertEquals(2, list.getAdapter().getCount());

        // Row order is not assumed, so the loop walks the adapter's cursors until it reaches the
        // one named Bread.
        int row = 0;
        while (!"Bread".equals(((android.database.Cursor) list.getAdapter().getItem(row)).getString(
                ((android.database.Cursor) list.getAdapter().getItem(row)).getColumnIndex("name")))) {
            row++;
        }
        // Clicks go to the wrapped ListView, whose positions count header views first, so the
        // adapter row is shifted by getHeaderViewsCount.
        list.getWrappedList().performItemClick(null, row + list.getHeaderViewsCount(), 0);
        Host.step();
        // The click must start TransactionDetailActivity; Robolectric only records that intent, so
        // the test launches it itself.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionDetailActivity.class.getName(), detail.getComponent().getClassName());

        TransactionDetailActivity detailActivity = (TransactionDetailActivity) Host.launch(TransactionDetailActivity.class, detail);
        // The title view may not exist until the detail content is set up, so the wait checks for
        // it before comparing its text.
        Host.until(() -> detailActivity.findViewById(R.id.fragment_transaction_detail_textview_title) != null
                && "Bread".contentEquals(((TextView) detailActivity.findViewById(R.id.fragment_transaction_detail_textview_title)).getText()));
        // The 12.5 amount is shown with two decimals, as 12.50.
        assertEquals("12.50", ((TextView) detailActivity.findViewById(R.id.fragment_transaction_detail_textview_amount)).getText().toString());
    }

    @Test
    public void theFilterNarrowsSearchResultsToAnAccount() throws Exception {
        // Adds an envelope, a second account Bank with no balance, and a third transaction, Bread
        // rolls, tied to Bank.
        Rows.insert(PieBudgetContentProvider.envelopesUri, "id", "e1", "name", "Food", "currency", "USD", "parent_id", "me", "parent_type", "user");
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a2", "name", "Bank", "balance", 0.0, "currency", "USD", "privacy", 0, "user_id", "me");
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "t3", "name", "Bread rolls", "amount", 3.0, "currency", "USD", "type", "payment",
                "user_id", "me", "created_at", "2026-03-03 10:00:00");
        Rows.insert(PieBudgetContentProvider.transactionAssociationsUri, "id", "ta3", "transaction_id", "t3", "account_id", "a2", "amount", 3.0);
        Intent intent = new Intent(context, TransactionsListActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        // The query bread matches Bread and Bread rolls despite the capital letter, but not
        // Salary, which gives the two rows waited for below.
        intent.putExtra(SearchManager.QUERY, "bread");
        TransactionsListActivity activity = (TransactionsListActivity) Host.launch(TransactionsListActivity.class, intent);
        StickyListHeadersListView list = activity.findViewById(R.id.fragment_transactions_list_stickylistview);
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Opens the filter dialog from the action bar menu; it is then found as the fragment
        // tagged dialog.
        shadowOf(activity).clickMenuItem(R.id.activity_transactions_list_action_filter);
        Host.step();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((FilterSearchResultsDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        android.widget.Spinner accounts = dialog.findViewById(R.id.fragment_filter_search_results_spinner_account);
        // Waits until the account spinner holds three entries and the OK button is enabled before
        // choosing.
        Host.until(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 3
                && dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled());
        // "All accounts" first, then by name: Bank, Cash
        accounts.setSelection(1);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // With only Bank chosen, Bread rolls is the one row left.
        Host.until(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void searchListsMatchingTransactions() throws Exception {
        Intent intent = new Intent(context, TransactionsListActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, "sal");
        TransactionsListActivity activity = (TransactionsListActivity) Host.launch(TransactionsListActivity.class, intent);
        // The action bar title is the query in double quotes.
        assertEquals("\"sal\"", activity.getSupportActionBar().getTitle());
        android.widget.ListView plain = activity.findViewById(R.id.fragment_transactions_list_listview);
        StickyListHeadersListView sticky = activity.findViewById(R.id.fragment_transactions_list_stickylistview);
        // Results may show in either the sticky or the plain list, so the wait accepts whichever
        // one is visible with rows.
        Host.until(() -> (sticky.getVisibility() == View.VISIBLE && sticky.getAdapter() != null && sticky.getAdapter().getCount() > 0)
                || (plain.getVisibility() == View.VISIBLE && plain.getAdapter() != null && plain.getAdapter().getCount() > 0));
        int count = sticky.getVisibility() == View.VISIBLE ? sticky.getAdapter().getCount() : plain.getAdapter().getCount();
        // Only Salary matches sal.
        assertEquals(1, count);
        assertTrue(activity.getSupportActionBar().getTitle().toString().contains("sal"));

        // picking the "Salary" suggestion sends the search view's VIEW intent built from searchable.xml
        // (the platform's own parsing; Robolectric's SearchManager hands the search view none)
        android.content.pm.ActivityInfo info = context.getPackageManager().getActivityInfo(activity.getComponentName(),
                android.content.pm.PackageManager.GET_META_DATA);
        // SearchableInfo.getActivityMetaData is a hidden platform method, so it is reached by
        // reflection, with 0 as its user id argument.
        android.app.SearchableInfo searchable = ReflectionHelpers.callStaticMethod(android.app.SearchableInfo.class, "getActivityMetaData",
                ReflectionHelpers.ClassParameter.from(Context.class, context),
                ReflectionHelpers.ClassParameter.from(android.content.pm.ActivityInfo.class, info),
                ReflectionHelpers.ClassParameter.from(int.class, 0));
        // searchMenuItem is a private field of the activity; its action view is the SearchView to
        // set up.
        SearchView searchView = (SearchView) ((android.view.MenuItem) ReflectionHelpers.getField(activity, "searchMenuItem")).getActionView();
        searchView.setSearchableInfo(searchable);
        android.support.v4.widget.CursorAdapter suggestions = searchView.getSuggestionsAdapter();
        // The adapter's hidden getSearchManagerSuggestions queries suggestions for sal, capped at
        // 50 rows, and the cursor it gives replaces the adapter's current one.
        suggestions.changeCursor(ReflectionHelpers.callInstanceMethod(suggestions, "getSearchManagerSuggestions",
                ReflectionHelpers.ClassParameter.from(android.app.SearchableInfo.class, searchable),
                ReflectionHelpers.ClassParameter.from(String.class, "sal"), ReflectionHelpers.ClassParameter.from(int.class, 50)));
        // Only Salary is suggested.
        assertEquals(1, suggestions.getCount());
        // SearchView's private onItemClicked, called with position 0, no action key and no action
        // message, launches the suggestion's intent, which Robolectric records.
        ReflectionHelpers.callInstanceMethod(searchView, "onItemClicked", ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(String.class, null));
        Intent picked = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not deliver the recorded intent, so it is handed to the activity's
        // onNewIntent directly.
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, picked));
        // The title now shows the picked suggestion.
        assertEquals("\"Salary\"", activity.getSupportActionBar().getTitle());
        // The list is expected to reload with the single Salary row.
        Host.until(() -> sticky.getVisibility() == View.VISIBLE ? sticky.getAdapter().getCount() == 1 : plain.getAdapter().getCount() == 1);
    }
}
