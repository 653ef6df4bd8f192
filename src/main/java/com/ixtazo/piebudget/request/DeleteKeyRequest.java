package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Passes the stored key to ApiClient.leaveHouse; the result is always null.
 */
public class DeleteKeyRequest extends SpringAndroidSpiceRequest<Void> {
    private String key;

    public DeleteKeyRequest(String key) {
        super(Void.class);
        setRetryPolicy(null);

        this.key = key;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        ApiClient.leaveHouse(key);

        return null;
    }
}
