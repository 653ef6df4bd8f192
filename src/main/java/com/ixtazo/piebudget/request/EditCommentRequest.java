package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Comment;

import java.io.IOException;

/**
 * Updates the given comment through ApiClient.updateComment under its comment id and auth token,
 * yielding the Comment returned by that call.
 */
public class EditCommentRequest extends SpringAndroidSpiceRequest<Comment> {
    private Comment comment;
    private long commentId;
    private String authToken;

    public EditCommentRequest(Comment comment, long commentId, String authToken) {
        super(Comment.class);
        setRetryPolicy(null);

        this.comment = comment;
        this.commentId = commentId;
        this.authToken = authToken;
    }

    @Override
    public Comment loadDataFromNetwork() throws IOException, InterruptedException {
        return ApiClient.updateComment(comment, commentId, authToken);
    }
}
