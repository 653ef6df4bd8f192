package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.CommentsList;

import java.io.IOException;

/**
 * Fetches comments through ApiClient.getComments for the start and end ids given at construction.
 */
public class GetCommentsRequest extends SpringAndroidSpiceRequest<CommentsList> {
    private long startId;
    private long endId;

    public GetCommentsRequest(long startId, long endId) {
        super(CommentsList.class);
        setRetryPolicy(null);

        this.startId = startId;
        this.endId = endId;
    }

    /**
     * Returns the CommentsList exactly as ApiClient.getComments gives it.
     */
    @Override
    public CommentsList loadDataFromNetwork() throws IOException, InterruptedException {
        return ApiClient.getPostComments(startId, endId);
    }
}
