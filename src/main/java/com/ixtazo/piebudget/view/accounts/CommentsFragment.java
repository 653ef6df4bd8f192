/*
 * Shows a post as a non-selectable list header above its comments, which are loaded in pages
 * through a RoboSpice manager that runs between onStart and onStop. Each page is requested with
 * the adapter's current count as offset. CommentsLoadCallback appends the results and updates
 * canLoad and endReached, and these two flags decide whether onScroll, onCreateView and onRefresh
 * may start another load. Post fields come from saved state or arguments in onCreate and are
 * written back in onSaveInstanceState. Comment dialogs are shown under the tag "dialog" with this
 * fragment as their CommentActionListener, and are re-bound to it when the view is recreated.
 */
package com.ixtazo.piebudget.view.accounts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.request.GetCommentsRequest;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Comment;
import com.ixtazo.piebudget.service.SpiceService;
import com.ixtazo.piebudget.view.adapters.CommentAdapter;
import com.ixtazo.piebudget.view.widget.CircleTransformation;
import com.octo.android.robospice.SpiceManager;

public class CommentsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CommentActionListener {
    private TextView contentView;
    private TextView createdAtView;
    private TextView firstNameView;
    private TextView lastNameView;
    private String postContent;
    private String postCreatedAt;
    private String postTitle;
    private TextView titleView;
    private ImageView pictureView;
    private String userFirstName;
    private String userLastName;
    private String userImageUrl;
    SwipeRefreshLayout refreshLayout;
    CommentAdapter adapter;
    /**
     * Read directly by AddCommentClickListener when it opens the editor for this post.
     */
    long postId;
    private SpiceManager spiceManager;
    /**
     * Set by CommentsLoadCallback after a short page, or after a failure while the list is empty;
     * cleared only by setPost and onRefresh.
     */
    boolean endReached = false;
    /**
     * False while a request is in flight, so repeated onScroll calls near the bottom do not start
     * duplicate requests for the same offset.
     */
    boolean canLoad = true;
    /**
     * Reapplied with setSelection when the view is recreated; it is updated only on phones.
     */
    private int scrollPosition = 0;

    private View.OnClickListener sendClickListener = new AddCommentClickListener(this);

    /**
     * The keys stored here are the same keys onCreate reads back.
     */
    public static CommentsFragment newInstance(String postContent, String postCreatedAt, long postId, String postTitle, String userFirstName, String userImageUrl, String userLastName) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString("post_content", postContent);
        args.putString("post_created_at", postCreatedAt);
        args.putLong("post_id", postId);
        args.putLong("post_id", postId);
        args.putString("post_title", postTitle);
        args.putString("user_first_name", userFirstName);
        args.putString("user_image_url", userImageUrl);
        args.putString("user_last_name", userLastName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each page is cached under its own key, e.g. post 42 at offset 20 gives
     * "comments_42_offset_20".
     */
    private String buildCacheKey(long postId, long offset) {
        return "comments_" + postId + "_offset_" + offset;
    }

    /**
     * Needs the header views found in onCreateView, so it must not run before the view exists. The
     * post body is rendered as HTML with clickable links, and the author picture is loaded as a
     * circle with a placeholder.
     */
    private void bindHeader() {
        contentView.setText(Html.fromHtml(postContent));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        createdAtView.setText(PieBudgetApplication.utcToLongDate(postCreatedAt));
        firstNameView.setText(userFirstName);
        lastNameView.setText(userLastName);
        titleView.setText(postTitle);
        Glide.with(this).load(userImageUrl)
                .transform(new CircleTransformation(getActivity()))
                .placeholder(R.drawable.ic_person_small)
                .crossFade()
                .into(pictureView);
    }

    /**
     * canLoad is cleared before the request is sent and is set back by CommentsLoadCallback on
     * success or failure. The spinner argument lets a pull-to-refresh skip forcing the spinner,
     * because the layout already shows its own.
     */
    private void loadComments(long offset, boolean spinner) {
        canLoad = false;
        refreshLayout.setRefreshing(spinner);
        // Online: always fetch fresh data; offline: always use the cached copy
        if (ApiClient.isNetworkAvailable(getActivity())) {
            spiceManager.execute(new GetCommentsRequest(postId, offset), buildCacheKey(postId, offset), -1L, new CommentsLoadCallback(this));
        } else {
            spiceManager.execute(new GetCommentsRequest(postId, offset), buildCacheKey(postId, offset), 0L, new CommentsLoadCallback(this));
        }
    }

    @Override
    public void onCommentDeleted(long commentId) {
        // Removes the deleted comment from the list by its id.
        adapter.removeComment(commentId);
    }

    @Override
    public void onCommentEdited(Comment comment, long parentId) {
        // A parentId of -1 marks a top-level comment.
        if (parentId == -1) {
            // Top-level comment: only append once every page has been loaded
            if (endReached) {
                adapter.addComment(comment);
            }
        } else {
            // A non-top-level comment is inserted under its parent's id.
            adapter.insertReply(parentId, comment);
        }
    }

    @Override
    public void onCommentReplied(Comment comment, long parentId) {
        // Passes the parent id and the returned comment to the adapter's update.
        adapter.updateComment(parentId, comment);
    }

    /**
     * Switches the fragment to another post without recreating it. It rebinds the header, empties
     * the list and loads from offset 0. It uses the header views and refreshLayout, so the view
     * must already exist.
     */
    public void setPost(String postContent, String postCreatedAt, long postId, String postTitle, String userFirstName, String userImageUrl, String userLastName) {
        this.postContent = postContent;
        this.postCreatedAt = postCreatedAt;
        this.postId = postId;
        this.postTitle = postTitle;
        this.userFirstName = userFirstName;
        this.userImageUrl = userImageUrl;
        this.userLastName = userLastName;
        this.endReached = false;
        bindHeader();
        adapter.clear();
        loadComments(0, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            postContent = savedInstanceState.getString("post_content");
            postCreatedAt = savedInstanceState.getString("post_created_at");
            postId = savedInstanceState.getLong("post_id");
            postTitle = savedInstanceState.getString("post_title");
            userFirstName = savedInstanceState.getString("user_first_name");
            userImageUrl = savedInstanceState.getString("user_image_url");
            userLastName = savedInstanceState.getString("user_last_name");
        } else if (getArguments() != null) {
            postContent = getArguments().getString("post_content");
            postCreatedAt = getArguments().getString("post_created_at");
            postId = getArguments().getLong("post_id");
            postTitle = getArguments().getString("post_title");
            userFirstName = getArguments().getString("user_first_name");
            userImageUrl = getArguments().getString("user_image_url");
            userLastName = getArguments().getString("user_last_name");
        }
        adapter = new CommentAdapter(getActivity());
        spiceManager = new SpiceManager(SpiceService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comments_list, container, false);
        // The header is added to the list as non-selectable, which shifts list positions by one
        // relative to adapter positions.
        RelativeLayout header = (RelativeLayout) inflater.inflate(R.layout.layout_listview_header_comments, null, false);
        assert rootView != null;
        assert header != null;
        pictureView = (ImageView) header.findViewById(R.id.listview_header_comments_image_picture);
        contentView = (TextView) header.findViewById(R.id.listview_header_comments_textview_content);
        createdAtView = (TextView) header.findViewById(R.id.listview_header_comments_textview_created_at);
        firstNameView = (TextView) header.findViewById(R.id.listview_header_comments_textview_first_name);
        lastNameView = (TextView) header.findViewById(R.id.listview_header_comments_textview_last_name);
        titleView = (TextView) header.findViewById(R.id.listview_header_comments_textview_title);
        bindHeader();
        FloatingActionButton sendFab = (FloatingActionButton) rootView.findViewById(R.id.fragment_comments_list_fab_send);
        sendFab.setOnClickListener(sendClickListener);
        // Only signed-in users get the add-comment button.
        if (PieBudgetApplication.isSignedIn(getActivity())) {
            sendFab.setVisibility(View.VISIBLE);
        } else {
            sendFab.setVisibility(View.GONE);
        }
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_comments_list_swiperefreshlayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_blue_500, R.color.color_blue_700, R.color.color_pink_A200);
        ListView listView = (ListView) rootView.findViewById(R.id.fragment_comments_list_listview);
        listView.addHeaderView(header, null, false);
        listView.setAdapter(adapter);
        listView.setSelection(scrollPosition);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // The first page is loaded only when nothing is loaded, nothing is in flight and paging
        // has not ended, so a rebuilt view keeps its existing comments.
        if (adapter.getCount() == 0 && canLoad && !endReached)
            loadComments(0, true);
        // The dialog is looked up in the same fragment manager that was chosen to show it: the
        // parent's manager on tablets, this fragment's manager otherwise.
        Fragment dialog;
        if (PieBudgetApplication.isTablet(getActivity()))
            dialog = getParentFragment().getFragmentManager().findFragmentByTag("dialog");
        else
            dialog = getFragmentManager().findFragmentByTag("dialog");
        // Reattach this fragment as listener of a dialog that survived recreation
        if (dialog != null) {
            if (dialog instanceof CommentActionsDialogFragment) ((CommentActionsDialogFragment) dialog).setListener(this);
            else if (dialog instanceof EditCommentDialogFragment) ((EditCommentDialogFragment) dialog).setListener(this);
            else if (dialog instanceof DeleteCommentDialog) ((DeleteCommentDialog) dialog).setListener(this);
        }
        AnalyticsTracker.trackScreen("Comments Screen");
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Comment actions are offered only to signed-in users.
        if (PieBudgetApplication.isSignedIn(getActivity())) {
            // Position is shifted by one because of the list header
            Comment comment = (Comment) adapter.getItem(position - 1);
            CommentActionsDialogFragment dialog = CommentActionsDialogFragment.newInstance(comment.getContent(), id, comment.getParentId(), comment.getPostId(), comment.getUserId());
            dialog.setListener(this);
            if (PieBudgetApplication.isTablet(getActivity()))
                dialog.show(getParentFragment().getFragmentManager(), "dialog");
            else
                dialog.show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onRefresh() {
        // The list is emptied and paging restarts from offset 0; false skips forcing the spinner
        // because the swipe gesture already shows it.
        endReached = false;
        adapter.clear();
        loadComments(0, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the same keys onCreate restores; the comments themselves are not saved.
        outState.putString("post_content", postContent);
        outState.putString("post_created_at", postCreatedAt);
        outState.putLong("post_id", postId);
        outState.putString("post_title", postTitle);
        outState.putString("user_first_name", userFirstName);
        outState.putString("user_image_url", userImageUrl);
        outState.putString("user_last_name", userLastName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list count includes the header. For example, 9 comments plus the header make a total
        // of 10; with first 5 and 5 visible, 5 + 5 >= 10 is true, so the next page is requested at
        // offset 9, the adapter count.
        boolean endOfListReached = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (endOfListReached && canLoad && !endReached) {
            loadComments(adapter.getCount(), true);
        }
        // On tablets the scroll position is not recorded.
        if (!PieBudgetApplication.isTablet(getActivity()))
            scrollPosition = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Request callbacks are delivered only while the manager is started, i.e. between onStart
        // and onStop.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }
}
