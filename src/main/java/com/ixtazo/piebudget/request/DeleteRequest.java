package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Passes the stored path to ApiClient.cancelSubscription; the result is always null.
 */
public class DeleteRequest extends SpringAndroidSpiceRequest<Void> {
    private String path;

    public DeleteRequest(String path) {
        super(Void.class);
        setRetryPolicy(null);

        this.path = path;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        ApiClient.cancelSubscription(path);

        return null;
    }
}
