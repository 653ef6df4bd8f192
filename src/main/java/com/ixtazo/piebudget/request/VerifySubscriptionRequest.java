package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Subscription;

import java.io.IOException;

/**
 * Sends the subscription and its receipt to ApiClient.createSubscription and yields the String
 * that call returns, unchanged.
 */
public class VerifySubscriptionRequest extends SpringAndroidSpiceRequest<String> {
    private Subscription subscription;
    private String receipt;

    public VerifySubscriptionRequest(Subscription subscription, String receipt) {
        super(String.class);
        setRetryPolicy(null);

        this.subscription = subscription;
        this.receipt = receipt;
    }

    @Override
    public String loadDataFromNetwork() throws IOException, InterruptedException {
        return ApiClient.createSubscription(subscription, receipt);
    }
}
