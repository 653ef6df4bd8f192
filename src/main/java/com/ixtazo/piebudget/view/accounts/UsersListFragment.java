/*
 * Lists all users sorted by last name from a CursorLoader with id 10, showing names, email and a
 * circular avatar through UserAvatarBinder. It reports the chosen user's id and full name to a
 * UserSelectionListener. selectedPosition is shared with SelectionNotifier. On tablets it is the
 * single checked row, and after each load a notifier posted to the main thread reports the user at
 * that position without a tap. On phones it instead tracks the first visible row once scrolling
 * stops, so the list scrolls back there when data reloads.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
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

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;

public class UsersListFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private SimpleCursorAdapter adapter;
	private ListView listView;
	/**
	 * Package-visible so SelectionNotifier can read it; it starts at 0, the first row.
	 */
	int selectedPosition = 0;

	/**
	 * Latest first visible row while scrolling on phones. It is copied to selectedPosition only
	 * when scrolling goes idle.
	 */
	private int scrollPosition = 0;
	/**
	 * Must be set through setListener before any item click, or before a load on a tablet, since
	 * both paths call it directly.
	 */
	UserSelectionListener listener;

	public static UsersListFragment newInstance() {
		return new UsersListFragment();
	}

	// Swaps the adapter cursor and restores the selected position
	public void updateList(Loader<Cursor> loader, Cursor cursor) {

		adapter.swapCursor(cursor);
		// Scrolls to the saved row, restoring either the phone's last idle scroll position or the
		// tablet's checked row.
		listView.setSelection(selectedPosition);

		// If tablet, set initially an activated list item
		if (PieBudgetApplication.isTablet(getActivity())) {
			listView.setItemChecked(selectedPosition, true);

			// Notify listener of the selected user
			Handler handler = new Handler(Looper.getMainLooper());

			// Posting defers the callback until this load callback has returned. The notifier then
			// reports the user at selectedPosition, and with an empty cursor it reports nothing.
			handler.post(new SelectionNotifier(this, cursor));
		}

	}

	public void setListener(UserSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// If loader 10 already exists it is restarted to force a fresh query; otherwise a new one
		// is created.
		super.onActivityCreated(savedInstanceState);

		// Initialize loader if it doesn't exist, otherwise restart it
		if (getLoaderManager().getLoader(10) != null)
			getLoaderManager().restartLoader(10, null, this);
		else
			getLoaderManager().initLoader(10, null, this);

		// Set adapter
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// If tablet, set a single choice behavior and check
		// the selected item
		if (PieBudgetApplication.isTablet(getActivity())) {
			// Single choice keeps at most one checked row, whose position onItemClick stores in
			// selectedPosition.
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemChecked(selectedPosition, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		String[] columns = new String[]{
				"first_name",
				"last_name",
				"image_url_small",
				"email"
		};

		// Pairs with columns by index: first_name fills the first-name text, last_name the
		// last-name text, image_url_small the image view (drawn by UserAvatarBinder), and email
		// the email text.
		int[] views = new int[]{
				R.id.listview_row_user_textview_first_name,
				R.id.listview_row_user_textview_last_name,
				R.id.listview_row_user_imageview,
				R.id.listview_row_user_textview_email
		};

		// Created without a cursor until the first load swaps one in. Flags 0 adds no content
		// observer on the adapter, so updates arrive only through the loader.
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_listview_row_user,
				null, columns, views, 0);
		adapter.setViewBinder(new UserAvatarBinder(this));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Users._id is the row id column that the cursor adapter requires, while Users.id is the
		// value passed to the listener.
		String[] projection = new String[]{
				"Users.id",
				"Users.first_name",
				"Users.last_name",
				"Users._id",
				"Users.email",
				"Users.image_url_small"
		};

		return new CursorLoader(getActivity(),
				PieBudgetContentProvider.usersUri,
				projection,
				null,
				null,
				"last_name ASC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_users_list, container, false);

		// Find listview
		assert view != null;
		listView = (ListView) view.findViewById(R.id.fragment_users_list_listview);

		// Track screen
		AnalyticsTracker.trackScreen("Users List Screen");

		return view;
	}

	@Override
	public void onDestroy() {
		// Releases loader 10 before super.onDestroy runs.
		getLoaderManager().destroyLoader(10);
		super.onDestroy();
	}

	// Notifies the listener of the clicked user and, on tablets,
	// saves the checked position.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Cursor cursor = adapter.getCursor();
		// Rows are read by bare column names, and the full name joins first and last name with one
		// space; first name X and last name Y give "X Y".
		cursor.moveToPosition(position);

		String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
		String userId = cursor.getString(cursor.getColumnIndex("id"));
		String lastName = cursor.getString(cursor.getColumnIndex("last_name"));

		listener.onUserSelected(userId, firstName + " " + lastName);

		if (PieBudgetApplication.isTablet(getActivity())) {
			// Saves selection
			listView.setItemChecked(selectedPosition, false);
			selectedPosition = position;
			listView.setItemChecked(selectedPosition, true);
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		updateList(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor reference when the loader's data is reset.
		adapter.swapCursor(null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		// Saves scroll position if not on a tablet
		if (!PieBudgetApplication.isTablet(getActivity()))
			scrollPosition = firstVisibleItem;
	}

	/**
	 * Example: scrolling stops with row 7 at the top, so scrollPosition 7 becomes selectedPosition
	 * and the next load scrolls back to row 7.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Saves scroll position if not on a tablet
		if (!PieBudgetApplication.isTablet(getActivity()) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			selectedPosition = scrollPosition;
	}
}
