/*
 * Lists the incomes from the provider's user incomes URI during setup, sorted by name, and opens
 * the transaction editor for a new or tapped income. onCreate builds the number format and an
 * adapter with no cursor, and onCreateView inflates the layout and keeps the ListView.
 * onActivityCreated then starts loader 3 and attaches the adapter. Loader results are swapped into
 * the adapter, whose IncomesViewBinder formats amounts with this fragment's format.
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

public class SetupIncomesFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Package-private so IncomesViewBinder can read it; it is assigned in onCreate, before any row
     * is bound.
     */
    DecimalFormat format;
    private SimpleCursorAdapter adapter;
    private View.OnClickListener addClickListener = new IncomesAddClickListener(this);

    public SetupIncomesFragment() {
        // Required empty public constructor
    }

    public static SetupIncomesFragment newInstance() {
        return new SetupIncomesFragment();
    }

    /**
     * swapCursor keeps the old cursor open; the loader that supplied it closes it.
     */
    public void updateCursor(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Loader<Cursor> loader = getLoaderManager().getLoader(3);
        // Restarting an existing loader 3 queries again instead of reusing that loader's last
        // result, as initLoader would.
        if (loader != null) {
            getLoaderManager().restartLoader(3, null, this);
        } else {
            getLoaderManager().initLoader(3, null, this);
        }

        // Needs listView from onCreateView, which runs before this callback.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Parallel to to: amount and type go through IncomesViewBinder, while currency and name
        // are bound as plain text.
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
        // Grouped, with exactly two decimals and at most 13 integer digits. With comma grouping
        // and a period for decimals, 2500 shows as "2,500.00".
        format = new DecimalFormat("###,###.##", dfs);
        format.setMaximumIntegerDigits(13);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        adapter = new SimpleCursorAdapter(
                getActivity(), R.layout.layout_listview_row_transaction, null, from, to, 0
        );
        // The adapter starts without a cursor and with flags 0, so it registers no observer of its
        // own; data arrives only through onLoadFinished.
        adapter.setViewBinder(new IncomesViewBinder(this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every column that onItemClick reads must be listed here, or getColumnIndex returns -1
        // for it. _id is the row id column the cursor adapter requires.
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

        return new CursorLoader(getActivity(),      // Context
                PieBudgetContentProvider.userIncomesUri, // URI
                mMovementsProjection,               // Projection
                null,                      // Selection
                null,                   // Selection args
                "name ASC"  // Sort Order
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setup_initial_incomes_list, container, false);
        assert v != null;
        //FAB New
        AddFloatingActionButton fab_new = (AddFloatingActionButton) v.findViewById(R.id.fragment_setup_initial_incomes_list_fab_add);
        fab_new.setOnClickListener(addClickListener);
        //Listview
        listView = (ListView) v.findViewById(R.id.fragment_setup_initial_incomes_list_listview);
        AnalyticsTracker.trackScreen("Setup Initial Incomes Screen");
        return v;
    }

    @Override
    public void onDestroy() {
        // Releases loader 3 and its cursor together with the fragment.
        getLoaderManager().destroyLoader(3);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // No header views are added, so position is the cursor row.
        cursor.moveToPosition(position);
        double cursorAmount = cursor.getDouble(cursor.getColumnIndex("amount"));
        String cursorCurrency = cursor.getString(cursor.getColumnIndex("currency"));
        // Only a stored 1 counts as primary; 0, or any other value, gives false.
        boolean cursorIsPrimary = cursor.getInt(cursor.getColumnIndex("is_primary")) == 1;
        String cursorName = cursor.getString(cursor.getColumnIndex("name"));
        int cursorRecurringPeriod = cursor.getInt(cursor.getColumnIndex("recurring_period"));
        int cursorRecurringType = cursor.getInt(cursor.getColumnIndex("recurring_type"));
        String cursorScheduledDate = cursor.getString(cursor.getColumnIndex("scheduled_date"));
        String cursorId = cursor.getString(cursor.getColumnIndex("id"));
        EditTransactionFragment editIncomeDialogFragment = EditTransactionFragment.newIncomeInstance(cursorAmount, cursorCurrency, cursorId, cursorIsPrimary, cursorName, cursorRecurringPeriod, cursorRecurringType, cursorScheduledDate);
        // On tablets the editor is shown through the parent fragment's manager, so there this
        // fragment must be hosted inside another fragment.
        if (PieBudgetApplication.isTablet(getActivity()))
            editIncomeDialogFragment.show(getParentFragment().getFragmentManager(), "dialog");
        else
            editIncomeDialogFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw callbacks pass data as Object; it is the Cursor produced by the CursorLoader
        // from onCreateLoader.
        updateCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Removes the cursor from the adapter before the loader closes it.
        adapter.swapCursor(null);
    }
}
