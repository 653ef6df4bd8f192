package com.ixtazo.piebudget.request;

import com.c.a.a.f.c.a_2;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.CommentsList;

import java.io.IOException;

/**
 * Fetches comments through ApiClient.getComments for the start and end ids given at construction.
 */
public class GetCommentsRequest extends a_2<CommentsList> {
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
    public CommentsList b() throws IOException, InterruptedException {
        return ApiClient.getComments(startId, endId);
    }
}
