package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Comment;

import java.io.IOException;

/**
 * Creates a comment through ApiClient.createComment with the given auth token and yields the
 * Comment that call returns.
 */
public class PostCommentRequest extends SpringAndroidSpiceRequest<Comment> {
    private Comment comment;
    private String authToken;

    public PostCommentRequest(Comment comment, String authToken) {
        super(Comment.class);
        setRetryPolicy(null);

        this.comment = comment;
        this.authToken = authToken;
    }

    @Override
    public Comment loadDataFromNetwork() throws IOException, InterruptedException {
        return ApiClient.createComment(comment, authToken);
    }
}
