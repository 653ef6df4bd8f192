/*
 * Drives the navigation drawer: a ListView with a user header row and NavigationDrawerAdapter
 * entries, whose taps go through selectItem to the host's NavigationDrawerCallbacks. The host
 * calls setUp with its DrawerLayout, which creates the NavigationDrawerToggle that later menu and
 * configuration events use. While signed in, loader 1 queries the current user's row to fill the
 * header, and DrawerContentObserver restarts it on users changes. The selected position survives
 * recreation through saved instance state.
 */
package com.ixtazo.piebudget.view.accounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.view.adapters.NavigationDrawerAdapter;
import com.ixtazo.piebudget.view.widget.CircleTransformation;

public class NavigationDrawerFragment extends Fragment
        implements LoaderManager.LoaderCallbacks {

    /* Objects */
    private NavigationDrawerCallbacks callbacks;
    /**
     * List position of the checked row, header included; -1 means none yet. The callback and
     * getSelectedItemIndex both use this position minus one.
     */
    private int selectedPosition = -1;
    /**
     * Set when state is restored, so setUp does not auto-open the drawer again after recreation.
     */
    private boolean restoredFromState;
    private ContentObserver contentObserver = new DrawerContentObserver(this, new Handler());


    /* Listeners */
    private AdapterView.OnItemClickListener itemClickListener = new DrawerItemClickListener(this);
    private View.OnClickListener headerClickListener = new DrawerHeaderClickListener(this);

    /* Adapters */
    private NavigationDrawerAdapter drawerAdapter;

    /* Views */
    private View fragmentContainerView;
    private View headerView;
    private ListView drawerListView;
    private DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;

    /* SharedPreferences */
    boolean drawerLearned;

    /* Hierarchy methods */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Converts the list position to an adapter index by dropping the header row; for example,
     * position 2 gives 1, and before any selection it gives -2.
     */
    public int getSelectedItemIndex() {
        return selectedPosition - 1;
    }

    public void selectItem(int position) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }

        // Reselecting the current row only closes the drawer; no callback runs.
        if (selectedPosition != position) {
            selectedPosition = position;
            if (drawerListView != null) {
                drawerListView.setItemChecked(position, true);
            }
            if (callbacks != null) {
                // Subtracts the header row, so list position 1, the first adapter row, gives index
                // 0.
                int pieModel = position - 1;
                String category = (String) drawerAdapter.getItem(pieModel);

                // These entries are prefixed with the title of item 5
                if (pieModel == 6 ||
                        pieModel == 7 ||
                        pieModel == 8) {

                    category = drawerAdapter.getItem(5) +
                            " " + category;
                }

                callbacks.onNavigationDrawerItemSelected(pieModel, category);
            }
        }
    }

    /**
     * Must run after onCreate, so that drawerLearned and restoredFromState are already set.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout_) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        drawerLayout = drawerLayout_;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new NavigationDrawerToggle(this,
                getActivity(), drawerLayout, R.string.text_navigation_drawer_open,
                R.string.text_navigation_drawer_close);

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!drawerLearned && !restoredFromState) {
            drawerLayout.openDrawer(fragmentContainerView);
        }

        // Sync the toggle state from a posted runnable.
        drawerLayout.post(new SyncStateRunnable(this));
        // Registers the toggle so it receives open, close and slide events; disableDrawerIndicator
        // removes it again.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    public void updateUserHeader(Loader<Cursor> loader, Cursor data) {
        // An empty cursor leaves the header as onCreateView set it.
        if (data.moveToFirst()) {
            ImageView pictureView = (ImageView) headerView.findViewById(R.id.listview_header_drawer_image_picture);
            TextView nameView = (TextView) headerView.findViewById(R.id.listview_header_drawer_textview_name);
            TextView emailView = (TextView) headerView.findViewById(R.id.listview_header_drawer_textview_email);

            String email = data.getString(data.getColumnIndex("email"));
            String firstName = data.getString(data.getColumnIndex("first_name"));
            String lastName = data.getString(data.getColumnIndex("last_name"));
            String pictureUrl = data.getString(data.getColumnIndex("image_url_small"));

            // Glide loads the small picture asynchronously and shows the placeholder until it
            // arrives, applying CircleTransformation to the result.
            Glide.with(this)
                    .load(pictureUrl)
                    .transform(new CircleTransformation(getActivity()))
                    .placeholder(R.drawable.ic_person_small)
                    .into(pictureView);

            nameView.setText(firstName + " " + lastName);
            emailView.setText(email);
            // Undoes the GONE that onCreateView sets for signed-out users.
            emailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both methods rely on setUp having set drawerLayout and drawerToggle. Disabling also detaches
     * the toggle, so drawer motion no longer drives it.
     */
    public void enableDrawerIndicator() {
        this.drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);
    }

    public void disableDrawerIndicator() {
        this.drawerLayout.setDrawerListener(null);
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    /* Inherited methods */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement NavigationDrawerCallbacks; otherwise attaching
            // fails with this message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NavigationDrawerToggle writes this preference as true on the first drawer opening.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("navigation_drawer_learned", false);
        drawerAdapter = new NavigationDrawerAdapter(getActivity());

        // Signed-out users get no loader, so the header keeps its generic title.
        // DrawerContentObserver starts the loader later if users data changes while the user is
        // signed in.
        if (PieBudgetApplication.isSignedIn(getActivity())) {
            getActivity().getSupportLoaderManager().initLoader(1, null, this);
        }

        // A restore keeps the saved position without calling back. A fresh start selects list
        // position 2, which reaches the host as index 1, since onAttach has already set callbacks.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            restoredFromState = true;
        } else {
            selectItem(2);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle loaderArgs) {
        String[] projection = new String[]{
                "Users.email",
                "Users.first_name",
                "Users.image_url_small",
                "Users.last_name"
        };
        // Targets a single row: the users URI plus the stored user id as a path segment.
        Uri userUri = Uri.parse(PieBudgetContentProvider.usersUri + "/" +
                AppPreferences.getUserId(getActivity()));
        return new CursorLoader(getActivity(), userUri, projection, null, null, null);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        this.drawerListView = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);

        // Inflated without a parent because ListView.addHeaderView attaches it. The click listener
        // opens sign-in for signed-out users.
        headerView = inflater.inflate(R.layout.layout_listview_header_drawer, null, false);
        headerView.setOnClickListener(headerClickListener);

        // Show the generic title when the user is not signed in
        if (!PieBudgetApplication.isSignedIn(getActivity())) {
            TextView nameView = (TextView) headerView.findViewById(R.id.listview_header_drawer_textview_name);
            TextView emailView = (TextView) headerView.findViewById(R.id.listview_header_drawer_textview_email);
            nameView.setText(R.string.text_drawer_title);
            emailView.setVisibility(View.GONE);
        }

        // Added as non-selectable, so the header takes list position 0 and every adapter row moves
        // down by one.
        this.drawerListView.addHeaderView(headerView, null, false);
        this.drawerListView.setOnItemClickListener(itemClickListener);
        this.drawerListView.setAdapter(drawerAdapter);
        // Reapplies the checked row, either from onCreate's selectItem(2) or from the restored
        // position.
        this.drawerListView.setItemChecked(selectedPosition, true);
        return this.drawerListView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loader id 1 matches initLoader in onCreate and restartLoader in DrawerContentObserver.
        getActivity().getSupportLoaderManager().destroyLoader(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // This fragment only starts loader 1, so data is the user cursor from onCreateLoader.
        updateUserHeader(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Unregistered on pause, so header reloads happen only while the fragment is resumed.
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Passing true also matches descendant URIs, such as the users URI plus a user id.
        getActivity().getContentResolver().registerContentObserver(
                PieBudgetContentProvider.usersUri,
                true,
                contentObserver);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outStates) {
        super.onSaveInstanceState(outStates);
        // Read back in onCreate, which then skips the initial selectItem(2).
        outStates.putInt("selected_navigation_drawer_position", selectedPosition);
    }
}
