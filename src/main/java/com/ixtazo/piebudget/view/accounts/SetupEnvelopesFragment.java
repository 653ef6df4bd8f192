/*
 * Lists the user's envelopes during setup, sorted by name, and opens an editor for a new or tapped
 * envelope. onCreate builds the shared number format and an adapter with no cursor, and
 * onCreateView inflates the layout and keeps the ListView. onActivityCreated needs both: it starts
 * loader 2 and attaches the adapter. EnvelopesViewBinder reads format to draw each row's amounts
 * and progress bar.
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

public class SetupEnvelopesFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Package-private so EnvelopesViewBinder can format balance and budget with it; it is set in
     * onCreate, before any row is bound.
     */
    DecimalFormat format;
    private SimpleCursorAdapter adapter;
    private View.OnClickListener addClickListener = new EnvelopesAddClickListener(this);

    public SetupEnvelopesFragment() {
        // Required empty public constructor
    }

    public static SetupEnvelopesFragment newInstance() {
        return new SetupEnvelopesFragment();
    }

    /**
     * swapCursor leaves the previous cursor open, because the loader that delivered it owns and
     * closes it.
     */
    public void updateCursor(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Loader<Cursor> loader = getLoaderManager().getLoader(2);
        // An existing loader 2 is restarted so the query runs again. initLoader would only
        // reconnect to that loader and its last result.
        if (loader != null) {
            getLoaderManager().restartLoader(2, null, this);
        } else {
            getLoaderManager().initLoader(2, null, this);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // from and to are parallel: entry i of from fills view i of to. That is why currency is
        // listed twice, once for the balance currency label and once for the budget currency
        // label.
        String[] from = new String[]{
                "balance",
                "budget",
                "currency",
                "currency",
                "name"
        };
        int[] to = new int[]{
                R.id.listview_row_envelope_textview_balance,
                R.id.listview_row_envelope_textview_budget,
                R.id.listview_row_envelope_textview_currency_balance,
                R.id.listview_row_envelope_textview_currency_budget,
                R.id.listview_row_envelope_textview_title
        };
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
        // With exactly two fraction digits, 1234.5 shows as "1,234.50" in a default locale that
        // groups with commas and uses a period for decimals.
        format = new DecimalFormat("###,###.##", dfs);
        format.setMaximumIntegerDigits(13);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        // create adapter
        adapter = new SimpleCursorAdapter(
                getActivity(), R.layout.layout_listview_row_envelope, null, from, to, 0
        );
        // The binder handles only balance and budget; currency and name fall through to plain
        // text. The adapter was built with flags 0, so it keeps no content observer and changes
        // only when the loader swaps a cursor in.
        adapter.setViewBinder(new EnvelopesViewBinder(this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // _id is the row id column the cursor adapter requires; id and name are the columns
        // onItemClick reads.
        String[] mMovementsProjection = {
                "Envelopes.balance",
                "Envelopes.budget",
                "Envelopes.currency",
                "Envelopes.id",
                "Envelopes._id",
                "Envelopes.name",
        };

        return new CursorLoader(getActivity(),      // Context
                PieBudgetContentProvider.envelopesUri, // URI
                mMovementsProjection,               // Projection
                null,                      // Selection
                null,                   // Selection args
                "name ASC"  // Sort Order
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setup_envelopes_list, container, false);
        assert v != null;
        //FAB New
        AddFloatingActionButton fab_new = (AddFloatingActionButton) v.findViewById(R.id.fragment_setup_envelopes_list_fab_add);
        fab_new.setOnClickListener(addClickListener);
        //Listview
        listView = (ListView) v.findViewById(R.id.fragment_setup_envelopes_list_listview);
        AnalyticsTracker.trackScreen("Setup Envelopes Screen");
        return v;
    }

    @Override
    public void onDestroy() {
        // Releases loader 2, and the cursor it holds, when the fragment is destroyed.
        getLoaderManager().destroyLoader(2);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // No header views are added to the list, so position maps straight to the cursor row.
        cursor.moveToPosition(position);
        String cursorId = cursor.getString(cursor.getColumnIndex("id"));
        String cursorName = cursor.getString(cursor.getColumnIndex("name"));
        EditEnvelopeDialogFragment editEnvelopeDialogFragment = EditEnvelopeDialogFragment.newInstance(cursorId, cursorName);
        // On tablets the dialog goes through the parent fragment's manager, so there this fragment
        // must be nested inside another fragment.
        if (PieBudgetApplication.isTablet(getActivity()))
            editEnvelopeDialogFragment.show(getParentFragment().getFragmentManager(), "dialog");
        else
            editEnvelopeDialogFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        updateCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaches the cursor before the loader closes it, so the list never reads a closed
        // cursor.
        adapter.swapCursor(null);
    }
}
