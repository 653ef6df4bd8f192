/*
 * A RoboSpice request: the token is captured at construction and used later, when the framework
 * calls loadDataFromNetwork.
 */
package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Passes the stored auth token to ApiClient.cancelSubscription; the result is always null.
 */
public class CancelSubscriptionRequest extends SpringAndroidSpiceRequest<Void> {
    private String authToken;

    public CancelSubscriptionRequest(String authToken) {
        super(Void.class);
        // A null retry policy means RoboSpice does not run the request again after a failure.
        setRetryPolicy(null);

        this.authToken = authToken;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        ApiClient.cancelSubscription(authToken);

        return null;
    }
}
