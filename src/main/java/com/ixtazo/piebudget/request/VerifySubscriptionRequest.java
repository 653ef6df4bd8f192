package com.ixtazo.piebudget.request;

import com.c.a.a.f.c.a_2;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Subscription;

import java.io.IOException;

/**
 * Sends the subscription and its receipt to ApiClient.createSubscription and yields the String
 * that call returns, unchanged.
 */
public class VerifySubscriptionRequest extends a_2<String> {
    private Subscription subscription;
    private String receipt;

    public VerifySubscriptionRequest(Subscription subscription, String receipt) {
        super(String.class);
        setRetryPolicy(null);

        this.subscription = subscription;
        this.receipt = receipt;
    }

    @Override
    public String b() throws IOException, InterruptedException {
        return ApiClient.createSubscription(subscription, receipt);
    }
}
