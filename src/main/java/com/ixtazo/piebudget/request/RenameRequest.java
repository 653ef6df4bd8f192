package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Forwards the stored key and value to ApiClient.deleteUser; the typed result is always null.
 */
public class RenameRequest extends SpringAndroidSpiceRequest<Void> {
    private String key;
    private String value;

    public RenameRequest(String key, String value) {
        super(Void.class);
        setRetryPolicy(null);

        this.key = key;
        this.value = value;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        ApiClient.deleteUser(key, value);

        return null;
    }
}
