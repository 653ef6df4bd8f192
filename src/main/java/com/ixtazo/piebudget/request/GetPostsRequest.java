/*
 * Wraps ApiClient.getPosts as a RoboSpice request typed by PostsList. loadDataFromNetwork runs
 * when the request executes, and because the retry policy is cleared at construction, a failed
 * call is not retried.
 */
package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.PostsList;

import java.io.IOException;

/**
 * Fetches a page of posts from the offset given at construction through ApiClient.getPosts.
 */
public class GetPostsRequest extends SpringAndroidSpiceRequest<PostsList> {
    private long offset;

    public GetPostsRequest(long offset) {
        super(PostsList.class);
        setRetryPolicy(null);

        this.offset = offset;
    }

    @Override
    public PostsList loadDataFromNetwork() throws IOException, InterruptedException {
        return ApiClient.getPosts(offset);
    }
}
