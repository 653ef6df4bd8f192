/*
 * Shows blog posts in a list filled page by page through a SpiceManager, each page keyed by its
 * offset. loadPosts clears canLoadMore until PostsLoadCallback appends the page and sets it back,
 * and a short page sets endReached, so reaching the bottom asks for the next page only once.
 * Pull-to-refresh empties the list and starts again from offset 0. On tablets one row stays
 * checked and the first page selects it automatically; on phones the scroll position is kept so
 * the rebuilt list reopens where it was left.
 */
package com.ixtazo.piebudget.view.accounts;

import com.octo.android.robospice.SpiceManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Post;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.request.GetPostsRequest;
import com.ixtazo.piebudget.service.SpiceService;
import com.ixtazo.piebudget.view.adapters.PostAdapter;

public class PostsListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    /**
     * Set on construction and on refresh; PostsLoadCallback clears it after the first tablet
     * auto-selection.
     */
    boolean autoSelectPending;
    /**
     * False while a request is in flight, so onScroll and onCreateView do not start a second one.
     */
    boolean canLoadMore;
    /**
     * Set once a page returns fewer than 10 posts; only onRefresh resets it.
     */
    boolean endReached;
    /**
     * The checked row on tablets; on phones it follows scrollPosition once scrolling stops.
     */
    int selectedPosition;
    private int scrollPosition;
    PostAdapter adapter;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    PostSelectionListener listener;
    private SpiceManager spiceManager;

    public static PostsListFragment newInstance() {
        return new PostsListFragment();
    }

    public PostsListFragment() {
        this.endReached = false;
        this.autoSelectPending = true;
        this.canLoadMore = true;
        this.selectedPosition = 0;
        this.scrollPosition = 0;
    }

    private String offsetCacheKey(long offset) {
        // One cache entry per page start, so offset 20 is stored under posts_offset_20.
        return "posts_offset_" + offset;
    }

    private void loadPosts(long offset, boolean throttle) {
        this.canLoadMore = false;
        // throttle only controls the refresh spinner; every caller passes true.
        this.refreshLayout.setRefreshing(throttle);
        // when connected the cached page is ignored, otherwise the cached page is used
        if (ApiClient.isNetworkAvailable(getActivity())) {
            this.spiceManager.execute(new GetPostsRequest(offset), this.offsetCacheKey(offset), -1L, new PostsLoadCallback(this));
        } else {
            this.spiceManager.execute(new GetPostsRequest(offset), this.offsetCacheKey(offset), 0L, new PostsLoadCallback(this));
        }
    }

    public void setListener(PostSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new PostAdapter(this.getActivity());
        // The manager is created here but started only in onStart and told to stop in onStop.
        this.spiceManager = new SpiceManager(SpiceService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posts_list, container, false);
        assert view != null;
        this.refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.fragment_posts_list_swiperefreshlayout);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout
                .setColorSchemeResources(R.color.color_blue_500, R.color.color_blue_700, R.color.color_pink_A200);
        this.listView = (ListView) view
                .findViewById(R.id.fragment_posts_list_listview);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(this);
        // Restores the first visible row saved by onScroll when the view is rebuilt.
        this.listView.setSelection(this.scrollPosition);
        if (PieBudgetApplication.isTablet(getActivity())) {
            this.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            this.listView.setItemChecked(this.selectedPosition, true);
        }

        // Only an empty list with no request in flight and no end reached loads the first page, so
        // returning to a filled list reuses its posts.
        if (this.adapter.getCount() == 0 && this.canLoadMore && !this.endReached) {
            this.loadPosts(0, true);
        }
        AnalyticsTracker.trackScreen("Blog Posts Screen");
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        Post post = (Post) this.adapter.getItem(position);
        User user = post.getUser();
        String content = post.getContent();
        String created = post.getCreatedAt();
        String title = post.getTitle();
        String authorFirstName = user.getFirstName();
        String authorImageUrl = user.getImageUrl();
        String authorLastName = user.getLastName();
        this.listener.onPostSelected(content, created, id, title, authorFirstName, authorImageUrl,
                authorLastName);
        // On tablets the check mark moves from the previously selected row to the clicked one.
        if (PieBudgetApplication.isTablet(getActivity())) {
            this.listView.setItemChecked(this.selectedPosition, false);
            this.selectedPosition = position;
            this.listView.setItemChecked(this.selectedPosition, true);
        }
    }

    @Override
    public void onRefresh() {
        this.endReached = false;
        this.autoSelectPending = true;
        // Clearing the adapter and resetting the selection before loading lets the first page
        // auto-select row 0 again on tablets.
        this.adapter.clear();
        this.selectedPosition = 0;
        // The spinner stays on until the first page arrives.
        this.loadPosts(0, true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // True when the last visible row reaches the end; for example rows 15 to 19 of 20 give 15
        // + 5 >= 20, which loads from offset 20.
        boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount;
        if (loadMore && this.canLoadMore && !this.endReached) {
            this.loadPosts(this.adapter.getCount(), true);
        }
        if (!PieBudgetApplication.isTablet(getActivity())) {
            this.scrollPosition = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!PieBudgetApplication.isTablet(getActivity())) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // When scrolling stops on a phone, the top visible row becomes the selected
                // position.
                this.selectedPosition = this.scrollPosition;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.spiceManager.start(this.getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        this.spiceManager.shouldStop();
    }

}
