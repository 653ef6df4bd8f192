package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Subscription;

import java.io.IOException;

/**
 * Sends the subscription and the auth token to ApiClient.createSubscription and yields the String
 * that call returns, unchanged.
 */
public class VerifySubscriptionRequest extends SpringAndroidSpiceRequest<String> {
    private Subscription subscription;
    private String authToken;

    public VerifySubscriptionRequest(Subscription subscription, String authToken) {
        super(String.class);
        setRetryPolicy(null);

        this.subscription = subscription;
        this.authToken = authToken;
    }

    @Override
    public String loadDataFromNetwork() throws IOException, InterruptedException {
        return ApiClient.createSubscription(subscription, authToken);
    }
}
