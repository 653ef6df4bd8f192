/*
 * Receives the result of a posts page request for a PostsListFragment, stopping the spinner,
 * appending posts or reporting failure, and in both cases re-enabling canLoadMore so another page
 * can be requested.
 */
package com.ixtazo.piebudget.view.accounts;

import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.model.Post;
import com.ixtazo.piebudget.model.PostsList;

import java.util.List;

class PostsLoadCallback implements RequestListener<PostsList> {

    final PostsListFragment owner;

    PostsLoadCallback(PostsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        owner.refreshLayout.setRefreshing(false);
        // The no-connection toast appears only while nothing is listed yet; a failed later page
        // shows no message.
        if (owner.adapter.getCount() == 0) {
            Toast.makeText(owner.getActivity(), owner.getText(R.string.toast_no_connection), Toast.LENGTH_LONG)
                    .show();
        }
        owner.canLoadMore = true;
    }

    @Override
    public void onRequestSuccess(PostsList postList) {
        owner.refreshLayout.setRefreshing(false);
        List<Post> posts = postList.getPosts();
        owner.adapter.addPosts(posts);
        // A page shorter than 10 posts, for example 7, is taken as the last one and stops further
        // paging.
        if (posts.size() < 10L) {
            owner.endReached = true;
        }
        owner.canLoadMore = true;
        if (PieBudgetApplication.isTablet(owner.getActivity())) {
            if (owner.autoSelectPending) {
                owner.autoSelectPending = false;
                owner.listView.setItemChecked(owner.selectedPosition, true);
                // The selection is posted to the main thread's queue so the listener runs after
                // this callback returns, with the new rows already in the adapter.
                new Handler(Looper.getMainLooper()).post(new PostSelectionRunnable(this));
            }
        }
    }
}
