package com.ixtazo.piebudget.request;

import com.c.a.a.f.c.a_2;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Passes the stored key to ApiClient.leaveHouse; the result is always null.
 */
public class DeleteKeyRequest extends a_2<Void> {
    private String key;

    public DeleteKeyRequest(String key) {
        super(Void.class);
        setRetryPolicy(null);

        this.key = key;
    }

    @Override
    public Void b() throws IOException, InterruptedException {
        ApiClient.leaveHouse(key);

        return null;
    }
}
