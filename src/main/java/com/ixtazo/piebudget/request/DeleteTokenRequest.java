package com.ixtazo.piebudget.request;

import com.c.a.a.f.c.a_2;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Passes the stored token to ApiClient.signOut; the result is always null.
 */
public class DeleteTokenRequest extends a_2<Void> {
    private String token;

    public DeleteTokenRequest(String token) {
        super(Void.class);
        setRetryPolicy(null);

        this.token = token;
    }

    @Override
    public Void b() throws IOException, InterruptedException {
        ApiClient.signOut(token);

        return null;
    }
}
