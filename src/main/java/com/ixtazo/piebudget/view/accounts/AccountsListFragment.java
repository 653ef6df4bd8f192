/*
 * Lists the user's accounts from the content provider, sorted by name, in a ListView fed by a
 * SimpleCursorAdapter. onCreate builds the amount format and adapter, onCreateView finds the list
 * and add button, and onActivityCreated starts loader 1 and attaches the adapter, so the list must
 * exist by then. Loaded cursors are swapped into the adapter and cleared on reset. Tapping a row
 * opens an edit dialog for that account, while the floating button opens a blank one.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class AccountsListFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    private View.OnClickListener addClickListener;
    private ListView listView;
    private SimpleCursorAdapter cursorAdapter;
    /**
     * Package-visible so AccountBalanceViewBinder can format balances; it stays null until
     * onCreate runs.
     */
    DecimalFormat amountFormat;

    public static AccountsListFragment newInstance() {
        return new AccountsListFragment();
    }

    public AccountsListFragment() {
        // The add listener is made here so it exists before onCreateView attaches it to the
        // button.
        this.addClickListener = new AddAccountClickListener(this);
    }

    // --- methods

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // swapCursor replaces the adapter's cursor and returns the old one without closing it;
        // that result is dropped here.
        this.cursorAdapter.swapCursor(data);
    }

    // --- fragment life cycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An existing loader 1 is restarted so the query runs again; otherwise it is created for
        // the first time. Both report back to this fragment.
        Loader loader = this.getLoaderManager().getLoader(1);
        if (loader != null) {
            this.getLoaderManager().restartLoader(1, null, this);
        } else {
            this.getLoaderManager().initLoader(1, null, this);
        }
        // list init
        this.listView.setAdapter(this.cursorAdapter);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // menu init
        this.setHasOptionsMenu(true);
        // list init
        String[] from = new String[]{"balance", "currency", "name"};
        DecimalFormatSymbols customSymbols = DecimalFormatSymbols.getInstance();
        // Two decimals are always shown and grouping follows the default locale, so 1234.5 prints
        // as 1,234.50 with comma grouping and a dot separator; at most 13 integer digits are kept.
        this.amountFormat = new DecimalFormat("###,###.##", customSymbols);
        this.amountFormat.setMaximumIntegerDigits(13);
        this.amountFormat.setMaximumFractionDigits(2);
        this.amountFormat.setMinimumFractionDigits(2);
        // The cursor starts as null and arrives later from the loader; the from columns map by
        // position to the balance, currency and title views.
        this.cursorAdapter = new SimpleCursorAdapter(this.getActivity(),
                R.layout.layout_listview_row_account, null, from, new int[]{
                R.id.listview_row_account_textview_balance,
                R.id.listview_row_account_textview_currency,
                R.id.listview_row_account_textview_title}, 0);
        this.cursorAdapter.setViewBinder(new AccountBalanceViewBinder(this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // _id is included because a cursor adapter needs that column; id is read separately in
        // onItemClick as the account key.
        String[] projection = new String[]{"Accounts.balance",
                "Accounts.currency", "Accounts.id", "Accounts._id",
                "Accounts.name", "Accounts.privacy", "Accounts.user_id"};
        CursorLoader loader = new CursorLoader(this.getActivity(),
                PieBudgetContentProvider.accountsUri, projection,
                null, null, "name ASC");
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_accounts_list, container, false);
        assert view != null;
        AddFloatingActionButton fab = (AddFloatingActionButton) view
                .findViewById(R.id.fragment_setup_accounts_list_fab_add);
        fab.setOnClickListener(this.addClickListener);
        this.listView = (ListView) view.findViewById(R.id.fragment_setup_accounts_list_listview);
        AnalyticsTracker.trackScreen("Setup Accounts Screen");
        return view;
    }

    @Override
    public void onDestroy() {
        // Loader 1 is torn down here so it stops delivering results once the fragment is gone.
        this.getLoaderManager().destroyLoader(1);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = this.cursorAdapter.getCursor();
        // the cursor stays on the last bound row, so move it to the clicked one
        cursor.moveToPosition(position);
        // The id and name columns of the clicked row become the edit dialog's arguments.
        EditAccountDialogFragment fragment = EditAccountDialogFragment
                .newInstance(
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("name")));
        // On a tablet the dialog goes through the parent fragment's manager, so this fragment must
        // be nested there; elsewhere it uses its own manager.
        if (PieBudgetApplication.isTablet(AccountsListFragment.this.getActivity())) {
            fragment.show(AccountsListFragment.this.getParentFragment()
                    .getFragmentManager(), "dialog");
        } else {
            fragment.show(AccountsListFragment.this.getFragmentManager(),
                    "dialog");
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        this.cursorAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Raw LoaderCallbacks hand over an Object, so it is cast to the Cursor that
        // onCreateLoader's CursorLoader produces.
        this.onCursorLoaded(loader, (Cursor) data);
    }
}
