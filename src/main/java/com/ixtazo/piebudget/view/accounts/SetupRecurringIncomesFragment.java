/*
 * Lists the incomes from the provider's user recurring incomes URI during setup, sorted by name,
 * and opens the transaction editor for a new or tapped entry. onCreate builds the number format
 * and an adapter with no cursor, and onCreateView inflates the layout and keeps the ListView.
 * onActivityCreated then starts loader 4 and attaches the adapter. Loader results are swapped into
 * the adapter, and RecurringIncomesViewBinder reads this fragment's format to draw amounts.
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

public class SetupRecurringIncomesFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Package-private so RecurringIncomesViewBinder can format amounts with it; it is set in
     * onCreate, before rows are bound.
     */
    DecimalFormat format;
    private SimpleCursorAdapter adapter;
    private View.OnClickListener addClickListener = new RecurringIncomesAddClickListener(this);

    public SetupRecurringIncomesFragment() {
        // Required empty public constructor
    }

    public static SetupRecurringIncomesFragment newInstance() {
        return new SetupRecurringIncomesFragment();
    }

    /**
     * swapCursor does not close the replaced cursor; the loader that delivered it does.
     */
    public void updateCursor(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Loader<Cursor> loader = getLoaderManager().getLoader(4);
        // If loader 4 already exists it is restarted, forcing a fresh query instead of the cached
        // result that initLoader would hand back.
        if (loader != null) {
            getLoaderManager().restartLoader(4, null, this);
        } else {
            getLoaderManager().initLoader(4, null, this);
        }

        // listView is only assigned in onCreateView, which runs before this callback.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Parallel to to: amount and type are handled by RecurringIncomesViewBinder, while
        // currency and name fall through to plain text binding.
        String[] from = new String[]{
                "amount",
                "currency",
                "name",
                "type"
        };
        int[] to = new int[]{
                R.id.listview_row_transaction_textview_amount,
                R.id.listview_row_transaction_textview_currency,
                R.id.listview_row_transaction_textview_title,
                R.id.listview_row_transaction_imageview_type
        };
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
        // Rounds to exactly two decimals: with comma grouping and a period for decimals, 99.999
        // becomes "100.00".
        format = new DecimalFormat("###,###.##", dfs);
        format.setMaximumIntegerDigits(13);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        adapter = new SimpleCursorAdapter(
                getActivity(), R.layout.layout_listview_row_transaction, null, from, to, 0
        );
        // Created with no cursor and flags 0, so the adapter observes nothing itself and only the
        // loader's swaps change its rows.
        adapter.setViewBinder(new RecurringIncomesViewBinder(this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every column that onItemClick reads has to be listed here, or getColumnIndex returns -1;
        // _id is the row id column the cursor adapter requires.
        String[] mMovementsProjection = {
                "Transactions.amount",
                "Transactions.currency",
                "Transactions.id",
                "Transactions.is_primary",
                "Transactions._id",
                "Transactions.name",
                "Transactions.recurring_period",
                "Transactions.recurring_type",
                "Transactions.scheduled_date",
                "Transactions.type"
        };

        // Ignores id and args; only the URI differs from the plain income list's query.
        return new CursorLoader(getActivity(),      // Context
                PieBudgetContentProvider.userRecurringIncomesUri, // URI
                mMovementsProjection,               // Projection
                null,                      // Selection
                null,                   // Selection args
                "name ASC"  // Sort Order
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setup_recurring_incomes_list, container, false);
        assert v != null;
        //FAB New
        AddFloatingActionButton fab_new = (AddFloatingActionButton) v.findViewById(R.id.fragment_setup_recurring_incomes_list_fab_add);
        fab_new.setOnClickListener(addClickListener);
        //Listview
        listView = (ListView) v.findViewById(R.id.fragment_setup_recurring_incomes_list_listview);
        AnalyticsTracker.trackScreen("Setup Recurring Incomes Screen");
        return v;
    }

    @Override
    public void onDestroy() {
        // Releases loader 4 and its cursor when the fragment is destroyed.
        getLoaderManager().destroyLoader(4);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // No header views are added, so position matches the cursor row.
        cursor.moveToPosition(position);
        double cursorAmount = cursor.getDouble(cursor.getColumnIndex("amount"));
        String cursorCurrency = cursor.getString(cursor.getColumnIndex("currency"));
        // Only a stored value of exactly 1 gives true; 0, or 2, gives false.
        boolean cursorIsPrimary = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;
        String cursorName = cursor.getString(cursor.getColumnIndex("name"));
        int cursorRecurringPeriod = cursor.getInt(cursor.getColumnIndex("recurring_period"));
        int cursorRecurringType = cursor.getInt(cursor.getColumnIndex("recurring_type"));
        String cursorScheduledDate = cursor.getString(cursor.getColumnIndex("scheduled_date"));
        String cursorId = cursor.getString(cursor.getColumnIndex("id"));
        EditTransactionFragment editIncomeDialogFragment = EditTransactionFragment.newIncomeInstance(cursorAmount, cursorCurrency, cursorId, cursorIsPrimary, cursorName, cursorRecurringPeriod, cursorRecurringType, cursorScheduledDate);
        // On tablets the editor goes through the parent fragment's manager, so this fragment must
        // be nested there.
        if (PieBudgetApplication.isTablet(getActivity()))
            editIncomeDialogFragment.show(getParentFragment().getFragmentManager(), "dialog");
        else
            editIncomeDialogFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // With the raw callback types data arrives as Object; it is the Cursor from the
        // CursorLoader built in onCreateLoader.
        updateCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor before the loader closes it, so no row reads a closed cursor.
        adapter.swapCursor(null);
    }
}
