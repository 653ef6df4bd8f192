package com.ixtazo.piebudget.request;

import com.c.a.a.f.c.a_2;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Comment;

import java.io.IOException;

/**
 * Creates a comment through ApiClient.createComment with the given author name and yields the
 * Comment that call returns.
 */
public class PostCommentRequest extends a_2<Comment> {
    private Comment comment;
    private String authorName;

    public PostCommentRequest(Comment comment, String authorName) {
        super(Comment.class);
        setRetryPolicy(null);

        this.comment = comment;
        this.authorName = authorName;
    }

    @Override
    public Comment b() throws IOException, InterruptedException {
        return ApiClient.createComment(comment, authorName);
    }
}
