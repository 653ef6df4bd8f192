package com.ixtazo.piebudget.request;

import com.c.a.a.f.c.a_2;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Passes the id and value given at construction to ApiClient.deleteComment; the result is always
 * null.
 */
public class DeleteByIdRequest extends a_2<Void> {
    private long targetId;
    private String value;

    public DeleteByIdRequest(long targetId, String value) {
        super(Void.class);
        setRetryPolicy(null);

        this.targetId = targetId;
        this.value = value;
    }

    @Override
    public Void b() throws IOException, InterruptedException {
        ApiClient.deleteComment(targetId, value);

        return null;
    }
}
