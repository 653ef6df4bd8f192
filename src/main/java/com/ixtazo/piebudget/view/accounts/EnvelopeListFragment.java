/*
 * Lists the envelopes of one kind, house (type 1) or personal (type 2), sorted by name. The rows
 * come from a CursorLoader on the matching content provider URI, and a tap reports that envelope's
 * id, currency and name to an OnItemPickedListener. selectedPosition is the shared state. It is
 * restored from saved state, then corrected or replaced by the preselected envelope when data
 * arrives. On tablets it marks the checked row; on phones it follows the first visible row, so the
 * scroll spot survives recreation. setCallback must be called before any row is clicked.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class EnvelopeListFragment extends Fragment implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private SimpleCursorAdapter cursorAdapter;
    private ListView listView;
    /**
     * The envelope to preselect, taken from the arguments; null means selectedPosition is kept.
     */
    private String envelopeId;
    DecimalFormat amountFormat;
    private int fragmentType;
    /**
     * The row to show and, on tablets, to check. It is saved as current_position and read back in
     * onCreate.
     */
    int selectedPosition = 0;
    /**
     * The first visible row last reported by onScroll on phones; it is copied into
     * selectedPosition when scrolling stops.
     */
    private int firstVisibleItem = 0;
    /**
     * Receives picks from onItemClick without a null check, so it must be set before the list can
     * be clicked.
     */
    OnItemPickedListener callback;

    /**
     * Type 1 selects houseEnvelopesUri in onCreateLoader and the house screen name for analytics.
     */
    public static EnvelopeListFragment newHouseInstance(String envelopeId) {
        EnvelopeListFragment fragment = new EnvelopeListFragment();

        Bundle arguments = new Bundle();
        arguments.putString("envelope_id", envelopeId);
        arguments.putInt("fragment_type", 1);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Type 2 selects userEnvelopesUri and the personal screen name.
     */
    public static EnvelopeListFragment newPersonalInstance(String envelopeId) {
        EnvelopeListFragment fragment = new EnvelopeListFragment();

        Bundle arguments = new Bundle();
        arguments.putString("envelope_id", envelopeId);
        arguments.putInt("fragment_type", 2);
        fragment.setArguments(arguments);

        return fragment;
    }

    public void applyCursor(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the previous cursor, so the loader keeps ownership of the
        // cursors it delivers.
        cursorAdapter.swapCursor(data);

        // A saved position past the end falls back to row 0; for example, 5 in a list of 3 rows
        // becomes 0. An empty cursor also yields 0.
        if (selectedPosition >= data.getCount()) selectedPosition = 0;

        // A given envelope id takes priority over the saved position. The loop stops at the match
        // or at the end. Example with 3 rows and no match: index ends at 3, which is above count -
        // 1 = 2, so row 0 is used.
        // An empty list has nothing to scan.
        if (envelopeId != null && data.moveToFirst()) {
            int index = 0;
            // Reads the id column of each row in turn. The cursor is left on the matching row, or
            // past the last row when none matched.
            while (!data.getString(data.getColumnIndex("id")).equals(envelopeId)) {
                index++;
                if (!data.moveToNext()) break;
            }
            selectedPosition = (index <= data.getCount() - 1) ? index : 0;
        }

        // Brings the chosen row into view; on phones this restores the scroll spot tracked by
        // onScroll.
        listView.setSelection(selectedPosition);

        if (getActivity() != null) {
            if (PieBudgetApplication.isTablet(getActivity())) {
                if (data.getCount() > 0) {
                    // Checks the row using the single-choice mode set in onActivityCreated.
                    listView.setItemChecked(selectedPosition, true);

                    // Only the default first row or an explicitly requested envelope is handed on;
                    // a restored non-zero position is just checked. Posting to the main looper
                    // runs ItemSelectedRunnable after this load callback has returned.
                    if (selectedPosition == 0 || envelopeId != null) {
                        Runnable runnable = new ItemSelectedRunnable(this, data);

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(runnable);
                    }
                }
            }
        }
    }

    public void setCallback(OnItemPickedListener callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initializing the loader
        if (getLoaderManager().getLoader(7) != null)
            getLoaderManager().restartLoader(7, null, this);
        else getLoaderManager().initLoader(7, null, this);

        // The adapter starts without a cursor, and rows appear once the loader delivers data to
        // onLoadFinished.
        listView.setAdapter(cursorAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // Tablets keep one checked row in the list; phones use no choice mode and open another
        // screen on a pick.
        if (PieBudgetApplication.isTablet(getActivity())) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(selectedPosition, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        // Arguments must be present here, as both factories set them.
        envelopeId = arguments.getString("envelope_id");
        fragmentType = arguments.getInt("fragment_type");

        // Parallel to views below. Currency is bound twice: once to the balance's currency view
        // and once to the budget's.
        String[] columns = new String[]{
                "balance",
                "budget",
                "currency",
                "currency",
                "name"

        };
        int[] views = new int[]{
                R.id.listview_row_envelope_textview_balance,
                R.id.listview_row_envelope_textview_budget,
                R.id.listview_row_envelope_textview_currency_balance,
                R.id.listview_row_envelope_textview_currency_budget,
                R.id.listview_row_envelope_textview_title
        };

        if (savedInstanceState != null) selectedPosition = savedInstanceState.getInt("current_position");

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // Always two decimals, with grouping and symbols from the default locale; for example,
        // 1234.5 becomes 1,234.50 with English symbols. At most 13 integer digits are kept.
        amountFormat = new DecimalFormat("###,###.##", symbols);
        amountFormat.setMaximumIntegerDigits(13);
        amountFormat.setMaximumFractionDigits(2);
        amountFormat.setMinimumFractionDigits(2);

        cursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_listview_row_envelope, null, columns, views, 0);
        // Row views are bound through BalanceViewBinder, which is given this fragment.
        cursorAdapter.setViewBinder(new BalanceViewBinder(this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Columns to query the provider with (including the _id column required by the adapter)
        String[] columns = {
                "Envelopes.balance",
                "Envelopes.budget",
                "Envelopes.currency",
                "Envelopes.id",
                "Envelopes._id",
                "Envelopes.name"
        };

        // Stays null for any type other than 1 or 2.
        Uri dataSource = null;

        switch (fragmentType) {
            case 1:
                dataSource = PieBudgetContentProvider.houseEnvelopesUri;
                break;
            case 2:
                dataSource = PieBudgetContentProvider.userEnvelopesUri;
                break;
        }

        // Retrieve all the envelopes
        return new CursorLoader(
                getActivity(),                                               // Parent activity context
                dataSource,                                                  // Content URI to query
                columns,                                                     // Projection to return
                null,                                                        // Selection clause
                null,                                                        // Selection arguments
                "name ASC"                                                   // Sort order, ascending by name
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_envelopes_list, container, false);


        assert rootView != null;
        TextView emptyView = (TextView) rootView.findViewById(R.id.fragment_envelopes_list_textview_empty);
        listView = (ListView) rootView.findViewById(R.id.fragment_envelopes_list_listview);

        // The empty view shows while the adapter has no rows, including before the first load.
        listView.setEmptyView(emptyView);

        // Log screen view
        if(fragmentType == 1) AnalyticsTracker.trackScreen("House Envelopes Screen");
        else if(fragmentType == 2) AnalyticsTracker.trackScreen("Personal Envelopes Screen");

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Destroy the loader when the fragment is destroyed
        getLoaderManager().destroyLoader(7);

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position maps straight to a cursor row, and the cursor is moved there before
        // reading.
        Cursor cursor = cursorAdapter.getCursor();
        cursor.moveToPosition(position);

        String currency = cursor.getString(cursor.getColumnIndex("currency"));
        String envelopeId = cursor.getString(cursor.getColumnIndex("id"));
        String title = cursor.getString(cursor.getColumnIndex("name"));

        callback.onItemPicked(envelopeId, currency, title);

        if (PieBudgetApplication.isTablet(getActivity())) {
            // Unchecks the old row before checking the new one so only one appears selected, then
            // remembers the new row for saving.
            listView.setItemChecked(selectedPosition, false);

            selectedPosition = position;

            listView.setItemChecked(selectedPosition, true);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Because of the raw LoaderCallbacks type, the data arrives as Object and is cast back to
        // a Cursor.
        applyCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clear the cursor when the loader is reset
        cursorAdapter.swapCursor(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("current_position", selectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // On tablets selectedPosition is the checked row, so scrolling must not move it.
        if (!PieBudgetApplication.isTablet(getActivity())) this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The position is committed only when scrolling stops; for example, a fling that ends with
        // row 12 at the top saves 12.
        if (!PieBudgetApplication.isTablet(getActivity()) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            selectedPosition = firstVisibleItem;
    }
}
