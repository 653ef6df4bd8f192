package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.CommentsList;

import java.io.IOException;

/**
 * Fetches a page of a post's comments through ApiClient.getPostComments for the post id and offset
 * given at construction.
 */
public class GetCommentsRequest extends SpringAndroidSpiceRequest<CommentsList> {
    private long postId;
    private long offset;

    public GetCommentsRequest(long postId, long offset) {
        super(CommentsList.class);
        setRetryPolicy(null);

        this.postId = postId;
        this.offset = offset;
    }

    /**
     * Returns the CommentsList exactly as ApiClient.getPostComments gives it.
     */
    @Override
    public CommentsList loadDataFromNetwork() throws IOException, InterruptedException {
        return ApiClient.getPostComments(postId, offset);
    }
}
