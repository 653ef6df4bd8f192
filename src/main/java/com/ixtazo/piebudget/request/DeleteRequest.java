package com.ixtazo.piebudget.request;

import com.c.a.a.f.c.a_2;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Passes the stored path to ApiClient.cancelSubscription; the result is always null.
 */
public class DeleteRequest extends a_2<Void> {
    private String path;

    public DeleteRequest(String path) {
        super(Void.class);
        setRetryPolicy(null);

        this.path = path;
    }

    @Override
    public Void b() throws IOException, InterruptedException {
        ApiClient.cancelSubscription(path);

        return null;
    }
}
