/*
 * Lists transactions in a TransactionsListFragment. What it lists comes from the "fragment_type"
 * extra (1 account, 2 envelope, 7 search results, 8 user) or, when that extra is absent, from a
 * search or view intent. A selected transaction arrives in onPairSelected, which shows it in the
 * right pane on tablets or opens TransactionDetailActivity on phones. For search results, a filter
 * dialog narrows the search to an account and an envelope. Those two ids survive in saved state,
 * and a search intent delivered to the running activity reruns the search in the existing list
 * through onNewIntent.
 */
package com.ixtazo.piebudget.view.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.view.accounts.FilterSearchResultsDialog;
import com.ixtazo.piebudget.view.accounts.OnFilterSubmitListener;
import com.ixtazo.piebudget.view.accounts.StringPairListener;
import com.ixtazo.piebudget.view.accounts.TransactionDetailFragment;
import com.ixtazo.piebudget.view.accounts.TransactionsListFragment;

public class TransactionsListActivity extends AppCompatActivity
        implements OnFilterSubmitListener, StringPairListener {

    private TransactionsListFragment listFragment;
    /**
     * The mode code read from "fragment_type", or -1 when absent; the value 7 also makes the
     * filter menu item visible.
     */
    private int fragmentType;
    /**
     * The current search text. It comes from the SearchManager.QUERY extra for a search intent, or
     * from the last path segment of the data URI for a view intent.
     */
    private String query;
    private SupportMenuItem searchMenuItem;
    private String accountId;
    private String envelopeId;
    /**
     * The cached detail fragment for the tablet pane; once it is set, later selections reload it
     * instead of replacing it.
     */
    private TransactionDetailFragment detailFragment;

    @Override
    public void onPairSelected(String transactionId, String transactionType) {
        // On tablets the first selection puts a new detail fragment in the right pane, and later
        // selections call reloadTransaction on the fragment already there. On phones,
        // TransactionDetailActivity starts with the same two extras.
        if (PieBudgetApplication.isTablet(getApplicationContext())) {
            if (getSupportFragmentManager().findFragmentById(R.id.activity_transactions_list_framelayout_right) == null) {
                if (detailFragment == null) {
                    detailFragment = TransactionDetailFragment.newInstance(transactionId, transactionType);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id
                        .activity_transactions_list_framelayout_right, detailFragment).commit();
            } else {
                // After recreation this field is null while the pane still holds the restored
                // fragment, so the fragment is looked up from the fragment manager before
                // reloading.
                if (detailFragment == null) {
                    detailFragment = (TransactionDetailFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.activity_transactions_list_framelayout_right);
                }
                detailFragment.reloadTransaction(transactionId, transactionType);
            }
        } else {
            Intent detailIntent = new Intent(TransactionsListActivity.this, TransactionDetailActivity.class);
            detailIntent.putExtra("transaction_id", transactionId);
            detailIntent.putExtra("transaction_type", transactionType);
            startActivity(detailIntent);
        }
    }

    @Override
    public void onFilterSubmitted(String accountId, String envelopeId) {
        // The ids are stored so onNewIntent and saved state keep the filter for later searches,
        // and the current query is then rerun with them.
        this.accountId = accountId;
        this.envelopeId = envelopeId;

        listFragment.search(query, accountId, envelopeId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_transactions_list_toolbar);
        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String currency;
        String title;
        String userId;
        int type;
        int accountPrivacy;
        // Only the two filter ids come from saved state, because the filter dialog can change them
        // after launch; everything else is read from the intent every time.
        if (savedInstanceState == null) {
            accountId = getIntent().getStringExtra("account_id");
            envelopeId = getIntent().getStringExtra("envelope_id");
        } else {
            accountId = savedInstanceState.getString("account_id");
            envelopeId = savedInstanceState.getString("envelope_id");
        }
        currency = getIntent().getStringExtra("currency");
        title = getIntent().getStringExtra("title");
        // -1 marks a missing extra; a missing fragment type is what lets a search or view intent
        // take over below.
        fragmentType = getIntent().getIntExtra("fragment_type", -1);
        type = getIntent().getIntExtra("type", -1);
        accountPrivacy = getIntent().getIntExtra("account_privacy", -1);
        userId = getIntent().getStringExtra("user_id");

        String action = getIntent().getAction();

        if (fragmentType == -1) {
            // An ACTION_SEARCH or ACTION_VIEW intent without a type becomes search results (7).
            // For a query of rent, the title becomes "rent" in quotes.
            if (action != null && (action.equals(Intent.ACTION_SEARCH) || action.equals(Intent.ACTION_VIEW))) {
                // search results
                this.fragmentType = 7;
                if (action.equals(Intent.ACTION_SEARCH)) {
                    query = getIntent().getStringExtra(SearchManager.QUERY);
                } else if (action.equals(Intent.ACTION_VIEW)) {
                    Uri data = getIntent().getData();
                    assert data != null;
                    query = data.getLastPathSegment();
                }
                title = "\"" + query + "\"";
            }
        }
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }

        // A list fragment is built only when the left container is empty, as on first creation;
        // after recreation the restored fragment is fetched instead. Only the codes 1, 2, 7 and 8
        // build a fragment, so the intent must yield one of them.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_transactions_list_framelayout_left) == null) {
            switch (fragmentType) {
                case 1:
                    listFragment = TransactionsListFragment.newAccountTransactions(accountId, accountPrivacy,
                            currency, title, userId, type, null);
                    break;
                case 2:
                    listFragment = TransactionsListFragment.newEnvelopeTransactions(envelopeId, currency,
                            title, type, null);
                    break;
                case 7:
                    listFragment = TransactionsListFragment.newSearchResults(query, accountId, envelopeId);
                    break;
                case 8:
                    listFragment = TransactionsListFragment.newUserTransactions(userId, title);
                    break;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_transactions_list_framelayout_left, listFragment).commit();
        } else {
            listFragment = (TransactionsListFragment) getSupportFragmentManager().findFragmentById(R.id.activity_transactions_list_framelayout_left);
        }
        // Passes this activity to the list fragment as its listener, whether the fragment was just
        // built or restored.
        listFragment.setListener(this);

        // setup filter dialog listener to handle reattached dialog
        if (getSupportFragmentManager().findFragmentByTag("dialog") instanceof FilterSearchResultsDialog) {
            FilterSearchResultsDialog dialog = (FilterSearchResultsDialog) getSupportFragmentManager().findFragmentByTag("dialog");
            if (dialog != null) {
                dialog.setListener(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_transactions_list, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Get the SearchView and set the searchable configuration
        searchMenuItem = (SupportMenuItem) menu.findItem(R.id.activity_transactions_list_action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        assert searchView != null;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        MenuItem filterMenuItem = menu.findItem(R.id.activity_transactions_list_action_filter);
        assert filterMenuItem != null;
        // The filter is offered only for search results; supportInvalidateOptionsMenu in
        // onNewIntent reruns this method after the mode changes.
        if (fragmentType == 7) {
            filterMenuItem.setVisible(true);
        } else {
            filterMenuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent switches the list to search mode, even one without a search or view
        // action.
        fragmentType = 7;
        // The current filter ids are copied into the new intent before setIntent, so the intent
        // this activity now reports carries them.
        intent.putExtra("account_id", accountId);
        intent.putExtra("envelope_id", envelopeId);
        setIntent(intent);

        String action = getIntent().getAction();
        if (action != null && (action.equals(Intent.ACTION_SEARCH) || action.equals(Intent.ACTION_VIEW))) {
            fragmentType = 7;
            if (action.equals(Intent.ACTION_SEARCH)) {
                query = getIntent().getStringExtra(SearchManager.QUERY);
            } else if (action.equals(Intent.ACTION_VIEW)) {
                Uri data = getIntent().getData();
                assert data != null;
                query = data.getLastPathSegment();
            }
            String title = "\"" + query + "\"";

            assert getSupportActionBar() != null;
            getSupportActionBar().setTitle(title);
        }

        // searchMenuItem is assigned in onCreateOptionsMenu, which must have run before a new
        // intent arrives. If the action was neither search nor view, the previous query is
        // searched again.
        searchMenuItem.collapseActionView();
        listFragment.search(query, accountId, envelopeId);
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.activity_transactions_list_action_filter:
                FilterSearchResultsDialog filterSearchResultsDialog = FilterSearchResultsDialog.newInstance(accountId, envelopeId);
                filterSearchResultsDialog.setListener(TransactionsListActivity.this);
                // The "dialog" tag is what onCreate looks up to reconnect a restored dialog.
                filterSearchResultsDialog.show(getSupportFragmentManager(), "dialog");
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the filter ids are saved; the query and mode are read from the intent again in
        // onCreate.
        outState.putString("account_id", accountId);
        outState.putString("envelope_id", envelopeId);
        super.onSaveInstanceState(outState);
    }
}
