package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Comment;

import java.io.IOException;

/**
 * Updates the given comment through ApiClient.updateComment with the new text and timestamp,
 * yielding the Comment returned by that call.
 */
public class EditCommentRequest extends SpringAndroidSpiceRequest<Comment> {
    private Comment comment;
    private long timestamp;
    private String text;

    public EditCommentRequest(Comment comment, long timestamp, String text) {
        super(Comment.class);
        setRetryPolicy(null);

        this.comment = comment;
        this.timestamp = timestamp;
        this.text = text;
    }

    @Override
    public Comment loadDataFromNetwork() throws IOException, InterruptedException {
        return ApiClient.updateComment(comment, timestamp, text);
    }
}
