/*
 * Shows one transaction in a TransactionDetailFragment, chosen by the "transaction_id" and
 * "transaction_type" extras. The toolbar title depends on the type. The toolbar also carries a
 * search view wired to the app's searchable configuration, and its up arrow finishes the activity.
 */
package com.ixtazo.piebudget.view.activity;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.view.accounts.TransactionDetailFragment;

public class TransactionDetailActivity extends AppCompatActivity {
    private TransactionDetailFragment detailFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_transaction_detail_toolbar);
        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String transactionId = getIntent().getStringExtra("transaction_id");
        String transactionType = getIntent().getStringExtra("transaction_type");
        // A switch on a null String throws NullPointerException, so callers must supply the type.
        // A type other than income, transfer or payment keeps the default title.
        assert transactionType != null;
        switch (transactionType) {
            case "income":
                setTitle(getString(R.string.title_activity_transaction_detail_income));
                break;
            case "transfer":
                setTitle(getString(R.string.title_activity_transaction_detail_transfer));
                break;
            case "payment":
                setTitle(getString(R.string.title_activity_transaction_detail_payment));
                break;
        }

        // The fragment is replaced unless the container holds one inflated from the layout XML. A
        // fragment restored after recreation is not in the layout, so it too is swapped for a
        // fresh instance built from the extras.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_transaction_detail_framelayout) == null ||
                !getSupportFragmentManager().findFragmentById(R.id.activity_transaction_detail_framelayout).isInLayout()) {
            if (detailFragment == null) {
                detailFragment = TransactionDetailFragment.newInstance(transactionId, transactionType);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_transaction_detail_framelayout, detailFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_transaction_detail, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem _searchMenuItem = menu.findItem(R.id.activity_transaction_detail_action_search);
        assert _searchMenuItem != null;
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(_searchMenuItem);
        assert searchView != null;
        // Connects the search view to this activity's searchable metadata, so submitting a query
        // sends a search intent to the configured searchable activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up simply finishes this activity rather than navigating to a declared parent.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
