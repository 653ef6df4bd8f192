package com.ixtazo.piebudget.request;

import com.c.a.a.f.c.a_2;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.PostsList;

import java.io.IOException;

/**
 * Fetches posts for the post id given at construction through ApiClient.getPosts.
 */
public class GetPostsRequest extends a_2<PostsList> {
    private long postId;

    public GetPostsRequest(long postId) {
        super(PostsList.class);
        setRetryPolicy(null);

        this.postId = postId;
    }

    @Override
    public PostsList b() throws IOException, InterruptedException {
        return ApiClient.getPosts(postId);
    }
}
