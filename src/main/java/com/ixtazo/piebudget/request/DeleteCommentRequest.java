/*
 * A RoboSpice request that captures both ids when it is built; the framework later runs
 * loadDataFromNetwork, which makes the single ApiClient call.
 */
package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Passes the comment id and auth token given at construction to ApiClient.deleteComment; the
 * result is always null.
 */
public class DeleteCommentRequest extends SpringAndroidSpiceRequest<Void> {
    private long commentId;
    private String authToken;

    public DeleteCommentRequest(long commentId, String authToken) {
        super(Void.class);
        // Without a retry policy, a failed delete is reported once and never repeated by the
        // framework.
        setRetryPolicy(null);

        this.commentId = commentId;
        this.authToken = authToken;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        // An exception from this call ends the request before the null return is reached.
        ApiClient.deleteComment(commentId, authToken);

        return null;
    }
}
