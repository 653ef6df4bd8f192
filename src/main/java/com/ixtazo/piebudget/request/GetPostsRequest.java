package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.PostsList;

import java.io.IOException;

/**
 * Fetches posts for the post id given at construction through ApiClient.getPosts.
 */
public class GetPostsRequest extends SpringAndroidSpiceRequest<PostsList> {
    private long postId;

    public GetPostsRequest(long postId) {
        super(PostsList.class);
        setRetryPolicy(null);

        this.postId = postId;
    }

    @Override
    public PostsList loadDataFromNetwork() throws IOException, InterruptedException {
        return ApiClient.getPosts(postId);
    }
}
