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
import com.ixtazo.piebudget.helper.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Shows one kind of account list, chosen by the "fragment_type" argument: 1 is house accounts, 2
 * is personal accounts. On tablets it keeps one row checked and reports that row to
 * selectListener.
 */
public class AccountListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    /**
     * Account to select after each load; it overrides any restored position. Null keeps
     * selectedPosition as it is.
     */
    private String accountId;
    private SimpleCursorAdapter adapter;
    /**
     * 1 for house, 2 for personal. Package-private because AccountRowViewBinder and
     * AccountSelectRunnable read it.
     */
    int fragmentType;
    private ListView listView;
    /**
     * Read by AccountRowViewBinder for every balance cell.
     */
    DecimalFormat numberFormat;
    AccountSelectListener selectListener;
    /**
     * Index into the name-sorted cursor. AccountSelectRunnable reads it when it runs, and it is
     * saved as "current_position".
     */
    int selectedPosition = 0;
    /**
     * Phones only: the first visible row, copied into selectedPosition once scrolling stops.
     */
    private int scrollPosition = 0;

    /** Creates a new instance of {@link AccountListFragment} for house accounts
     *
     * @return Created {@link AccountListFragment}
     */
    public static AccountListFragment newHouseAccounts(String accountId) {
        AccountListFragment fragment = new AccountListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("account_id", accountId);
        // Type 1 adds the owner picture column and queries accountsUri.
        arguments.putInt("fragment_type", 1);
        fragment.setArguments(arguments);
        return fragment;
    }

    /** Creates a new instance of {@link AccountListFragment} for personal account
     *
     * @return Created {@link AccountListFragment}
     */
    public static AccountListFragment newPersonalAccounts(String accountId) {
        AccountListFragment fragment = new AccountListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("account_id", accountId);
        // Type 2 queries userAccountsUri and has no owner picture.
        arguments.putInt("fragment_type", 2);
        fragment.setArguments(arguments);
        return fragment;
    }

    /** When accounts data loaded from database, corresponding UI elements can be updated
     *
     * @param loader Reference to accounts data Loader
     * @param data Loaded accounts Cursor
     */
    public void onAccountsLoaded(Loader<Cursor> loader, Cursor data) {
        // Swap first so the list shows the new rows before selection is worked out. swapCursor
        // does not close the old cursor; the loader owns it.
        adapter.swapCursor(data);

        // Clamp a stale position after rows disappear, for example a saved 5 with only 3 rows
        // becomes 0.
        if (selectedPosition >= data.getCount()) {
            selectedPosition = 0;
        }

        //We check which position should be selected then
        // An empty list has nothing to scan.
        if (accountId != null && data.moveToFirst()) {
            // Linear scan for accountId. If nothing matches, i ends equal to getCount(), which the
            // check below turns into 0.
            int i = 0;
            while (true) {
                String updatedId = data.getString(data.getColumnIndex("id"));
                if (updatedId.equals(accountId)) {
                    break;
                } else {
                    i++;
                    if (!data.moveToNext()) {break;}
                }
            }
            if (i <= data.getCount() - 1) {
                selectedPosition = i;
            } else {
                selectedPosition = 0;
            }
        }

        // Scroll the list so the selected row is visible.
        listView.setSelection(selectedPosition);

        // A load can finish after the fragment is detached, so getActivity() may be null here.
        if (getActivity() != null && PieBudgetApplication.isTablet(getActivity())) {
            if (data.getCount() > 0) {
                listView.setItemChecked(selectedPosition, true);
                // Report automatically only for the first row or an explicit accountId. Posting to
                // the main looper moves the listener call out of onLoadFinished, where fragment
                // transactions must not be committed.
                if (selectedPosition == 0 || accountId != null) {
                    new Handler(Looper.getMainLooper()).post(new AccountSelectRunnable(AccountListFragment.this, data));
                }
            }
        }
    }

    /** Sets the listener implemented by parent activity to get notified on selected account
     *
     * @param listener Parent activity
     */
    public void setSelectListener(AccountSelectListener listener) {
        this.selectListener = listener;
    }

    /** Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle)
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know
     * their view hierarchy has been completely created.
     *
     * @param savedInstanceState If the fragment is being re-created from a
     * previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 7 is also destroyed in onDestroy. Restarting an existing loader forces
        // onCreateLoader to rebuild the query from this instance's fragmentType.
        Loader<Object> loader = getLoaderManager().getLoader(7);
        if (loader != null) {
            getLoaderManager().restartLoader(7, null, this);
        } else {
            getLoaderManager().initLoader(7, null, this);
        }
        // The adapter is built in onCreate and listView in onCreateView, so both exist by now.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        if (PieBudgetApplication.isTablet(getActivity())) {
            // Single choice is used only in two-pane tablet layouts, where the checked row matches
            // the detail shown.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(selectedPosition, true);
        }
    }

    /** Called to do initial creation of a fragment. This is called after
     * onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup, Bundle).
     *
     * Note that this can be called while the fragment's activity is still in
     * the process of being created.  As such, you can not rely on things like the
     * activity's content view hierarchy being initialized at this point.  If you
     * want to do work once the activity itself is created, see
     * onActivityCreated(Bundle).
     *
     * @param savedInstanceState If the fragment is being re-created from a
     * previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        // Arguments come from newHouseAccounts or newPersonalAccounts; a fragment built any other
        // way has none.
        accountId = arguments.getString("account_id", null);
        fragmentType = arguments.getInt("fragment_type");
        String[] projection;
        int[] views;
        // projection and views must match index for index, for example "balance" to the balance
        // TextView.
        if (fragmentType == 1) {
            projection = new String[] {"balance", "currency", "name",
                "image_url_small"};
            views = new int[] {R.id.listview_row_account_textview_balance,
                R.id.listview_row_account_textview_currency, R.id.listview_row_account_textview_title,
                R.id.listview_row_account_image_picture};
        } else {
            projection = new String[] {"balance", "currency", "name"};
            views = new int[] {R.id.listview_row_account_textview_balance,
                R.id.listview_row_account_textview_currency, R.id.listview_row_account_textview_title};
        }
        if (savedInstanceState != null) {
            // This restored position can still be replaced by an accountId match when data loads.
            selectedPosition = savedInstanceState.getInt("current_position");
        }
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // Grouping with exactly two decimals, using locale symbols: 1234.5 prints "1,234.50".
        // Integer parts longer than 13 digits lose their leading digits.
        numberFormat = new DecimalFormat("###,###.##", symbols);
        numberFormat.setMaximumIntegerDigits(13);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        // Starts with no cursor until the loader delivers one. Flags 0 means the loader, not the
        // adapter, handles requeries.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_listview_row_account,
                null, projection, views, 0);
        // The binder handles balance and image columns; other columns fall back to plain text
        // binding.
        adapter.setViewBinder(new AccountRowViewBinder(this));
    }

    /** Instantiate and return a new Loader for the given ID.
     *
     * @param id The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     *
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Columns are table-qualified because the house query spans Accounts and Users. "_id" is
        // required by the cursor adapter. "id", "privacy", "currency", "name" and "user_id" are
        // read when a row is selected.
        String[] projection = {};
        Uri accountsUri = null;
        switch (fragmentType) {
            case 1:
                projection = new String[] {"Accounts.balance",
                    "Accounts.currency", "Accounts.id",
                    "Accounts._id", "Accounts.name",
                    "Accounts.privacy", "Accounts.user_id",
                    "Users.id AS user_id",
                    "Users.image_url_small"};
                accountsUri = PieBudgetContentProvider.accountsUri;
                break;
            case 2:
                projection = new String[] {"Accounts.balance",
                    "Accounts.currency", "Accounts.id",
                    "Accounts._id", "Accounts.name",
                    "Accounts.privacy", "Accounts.user_id"};
                accountsUri = PieBudgetContentProvider.userAccountsUri;
                break;
        }
        // Positions in selectedPosition refer to this ordering.
        String sortOrder = "name ASC";
        return new CursorLoader(getActivity(), accountsUri, projection, null, null, sortOrder);
    }

    /** Called to have the fragment instantiate its user interface view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Returns the view for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_accounts_list, container, false);
        assert root != null;

        TextView emptyView = (TextView) root.findViewById(R.id.fragment_accounts_list_textview_empty);

        listView = (ListView) root.findViewById(R.id.fragment_accounts_list_listview);
        // The empty text shows whenever the adapter has no rows.
        listView.setEmptyView(emptyView);

        // Runs on every view creation, including after rotation.
        if (fragmentType == 1) {
            AnalyticsTracker.trackScreen("House Accounts Screen");
        } else if (fragmentType == 2) {
            AnalyticsTracker.trackScreen("Personal Accounts Screen");
        }

        return root;
    }

    /** Called when the fragment is no longer in use.  This is called
     * after onStop() and before onDetach().
     */
    @Override
    public void onDestroy() {
        // Releases the loader and its cursor before the fragment goes away.
        getLoaderManager().destroyLoader(7);
        super.onDestroy();
    }

    /** This method will be invoked when an item in the listing is clicked.
     *
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this
     * will be a view provided by the adapter).
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no headers, so a click position is a cursor row index.
        Cursor fromCursor = adapter.getCursor();
        fromCursor.moveToPosition(position);
        String accountId = fromCursor.getString(fromCursor.getColumnIndex("id"));
        int accountPrivacy = fromCursor.getInt(fromCursor.getColumnIndex("privacy"));
        String accountCurrency = fromCursor.getString(fromCursor.getColumnIndex("currency"));
        String accountName = fromCursor.getString(fromCursor.getColumnIndex("name"));
        String accountUserId;
        // House rows carry their owner's id; personal accounts belong to the signed-in user.
        if (fragmentType == 1) {
            accountUserId = fromCursor.getString(fromCursor.getColumnIndex("user_id"));
        } else {
            accountUserId = AppPreferences.getUserId(getActivity());
        }
        // setSelectListener must have been called before any click.
        selectListener.onAccountSelected(accountId, accountPrivacy, accountCurrency, accountName, accountUserId);

        // Clear the old check before moving it, so only one row stays highlighted.
        if (PieBudgetApplication.isTablet(getActivity())) {
            listView.setItemChecked(selectedPosition, false);
            selectedPosition = position;
            listView.setItemChecked(selectedPosition, true);
        }
    }

    /** Called when a previously created loader has finished its load.  Note
     * that normally an application is <em>not</em> allowed to commit fragment
     * transactions while in this call, since it can happen after an
     * activity's state is saved.
     *
     * @param loader The Loader that has finished.
     * @param data The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw-typed, so the cursor is cast here; only loader 7 reports to them.
        onAccountsLoaded(loader, (Cursor) data);
    }

    /** Called when a previously created loader is being reset, thus making its data unavailable.
     * The application should at this point remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // Drop the cursor the loader is about to close.
        adapter.swapCursor(null);
    }

    /** Called to ask the fragment to save its current dynamic state, so it can later be reconstructed
     * in a new instance if its process is restarted.
     *
     * @param savedInstanceState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // On phones this is the last resting scroll row rather than a tapped row.
        savedInstanceState.putInt("current_position", selectedPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    /** Callback method to be invoked when list view is scrolled.
     *
     * @param view The view whose scroll state is being reported.
     * @param firstVisibleItem The index of the first visible cell.
     * @param visibleItemCount Number of cells that are visible.
     * @param totalItemCount The number of items in the list.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // On phones selectedPosition follows scrolling, so setSelection restores the scroll spot
        // after a reload.
        if(!PieBudgetApplication.isTablet(getActivity())){
            this.scrollPosition = firstVisibleItem;
        }
    }

    /** Callback method to be invoked while list view scrolling state is changing.
     *
     * @param view The view whose scroll state is being reported.
     * @param scrollState The current scroll state.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!PieBudgetApplication.isTablet(getActivity()) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Copied only when scrolling stops, not on every scroll frame.
            this.selectedPosition = this.scrollPosition ;
        }
    }
}
