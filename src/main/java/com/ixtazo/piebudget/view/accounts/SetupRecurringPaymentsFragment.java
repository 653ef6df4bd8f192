/*
 * Lists the user's recurring payments from the content provider and opens an editing dialog for
 * the tapped one. onCreate builds the cursor adapter and amount format, onCreateView inflates the
 * layout and wires the add button, and onActivityCreated starts loader 5 and attaches the adapter
 * to the list, so the list view must exist by then. Loader results reach the adapter through
 * onLoadFinished and showCursor, and the adapter's cursor is the one onItemClick reads back.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.net.Uri;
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

public class SetupRecurringPaymentsFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    private SimpleCursorAdapter adapter;
    private ListView listView;
    /**
     * Package-visible so RecurringRowViewBinder formats amounts with the same settings.
     */
    DecimalFormat amountFormat;

    private View.OnClickListener addClickListener = new AddRecurringClickListener(this);

    public static SetupRecurringPaymentsFragment newInstance() {
        return new SetupRecurringPaymentsFragment();
    }

    public void showCursor(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize loader
        Loader<Cursor> loader = getLoaderManager().getLoader(5);

        // Restarting an existing loader runs the query again for a fresh cursor; initLoader alone
        // would hand back the earlier result.
        if (loader != null) {
            getLoaderManager().restartLoader(5, null, this);
        } else {
            getLoaderManager().initLoader(5, null, this);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Initialize cursor adapter
        String[] from = {"amount", "currency", "name", "type"};

        int[] to = new int[]{R.id.listview_row_transaction_textview_amount,
                R.id.listview_row_transaction_textview_currency,
                R.id.listview_row_transaction_textview_title,
                R.id.listview_row_transaction_imageview_type};

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // Two fixed decimals and at most 13 integer digits; in a locale with comma grouping and a
        // dot decimal, 1234.5 formats as "1,234.50".
        amountFormat = new DecimalFormat("###,###.##", symbols);
        amountFormat.setMaximumIntegerDigits(13);
        amountFormat.setMaximumFractionDigits(2);
        amountFormat.setMinimumFractionDigits(2);

        // Created with no cursor; rows appear once the loader delivers one.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_listview_row_transaction, null, from, to, 0);

        adapter.setViewBinder(new RecurringRowViewBinder(this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The _id column is included because SimpleCursorAdapter requires it; the other columns
        // feed the row views and onItemClick.
        String[] fields = new String[]{
                "Transactions.amount",
                "Transactions.currency",
                "Transactions.id",
                "Transactions._id",
                "Transactions.name",
                "Transactions.recurring_period",
                "Transactions.recurring_type",
                "Transactions.scheduled_date",
                "Transactions.type"};

        Uri uri = PieBudgetContentProvider.userRecurringPaymentsUri;

        return new CursorLoader(getActivity(), uri, fields, null, null, "name ASC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setup_recurring_payments_list, container, false);
        assert view != null;

        AddFloatingActionButton addFab = (AddFloatingActionButton)view.findViewById(R.id.fragment_setup_recurring_payments_list_fab_add);
        addFab.setOnClickListener(addClickListener);

        listView = (ListView) view.findViewById(R.id.fragment_setup_recurring_payments_list_listview);

        AnalyticsTracker.trackScreen("Setup Recurring Payments Screen");

        return view;
    }

    @Override
    public void onDestroy() {
        // Loader 5 is removed together with the fragment so its cursor is not kept.
        getLoaderManager().destroyLoader(5);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // Positions the adapter's shared cursor on the tapped row before its columns are read.
        cursor.moveToPosition(position);

        double amount = cursor.getDouble(cursor.getColumnIndex("amount"));
        String currency = cursor.getString(cursor.getColumnIndex("currency"));
        String localId = cursor.getString(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int recurringPayment = cursor.getInt(cursor.getColumnIndex("recurring_period"));
        int recurringType = cursor.getInt(cursor.getColumnIndex("recurring_type"));
        String scheduledDate = cursor.getString(cursor.getColumnIndex("scheduled_date"));

        EditTransactionFragment dialog = EditTransactionFragment.newPaymentInstance(amount, currency, localId, name, recurringPayment, recurringType, scheduledDate);

        // On tablets the dialog goes through the parent fragment's manager, so this fragment must
        // then be nested in another fragment.
        if (PieBudgetApplication.isTablet(getActivity())) {
            dialog.show(getParentFragment().getFragmentManager(), "dialog");
        } else {
            dialog.show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor the loader is about to close, so the adapter never reads a closed one.
        adapter.swapCursor(null);
    }
}
