/*
 * A RoboSpice request that keeps the token and, when run, makes a single ApiClient call with no
 * data returned.
 */
package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Passes the stored token to ApiClient.signOut; the result is always null.
 */
public class SignOutRequest extends SpringAndroidSpiceRequest<Void> {
    private String token;

    public SignOutRequest(String token) {
        super(Void.class);
        // No retry policy, so sign-out is attempted once per execution.
        setRetryPolicy(null);

        this.token = token;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        ApiClient.signOut(token);

        return null;
    }
}
