/*
 * Handles the result of a comment page request for CommentsFragment, updating its adapter, refresh
 * spinner and paging flags. Both outcomes set canLoad back to true so that scrolling can request
 * again.
 */
package com.ixtazo.piebudget.view.accounts;

import com.ixtazo.piebudget.model.Comment;
import com.ixtazo.piebudget.model.CommentsList;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

class CommentsLoadCallback implements RequestListener<CommentsList> {
    final CommentsFragment fragment;

    CommentsLoadCallback(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // A failure with an empty list ends automatic paging. A failure after some comments are
        // loaded leaves paging open, so the next scroll retries.
        if (fragment.adapter.getCount() == 0 && !fragment.endReached)
            fragment.endReached = true;
        fragment.refreshLayout.setRefreshing(false);
        fragment.canLoad = true;
    }

    @Override
    public void onRequestSuccess(CommentsList result) {
        fragment.refreshLayout.setRefreshing(false);
        List<Comment> comments = result.getComments();
        fragment.adapter.addComments(comments);
        // A short page means there are no more comments to load
        if (comments.size() < 10)
            fragment.endReached = true;
        fragment.canLoad = true;
    }
}
