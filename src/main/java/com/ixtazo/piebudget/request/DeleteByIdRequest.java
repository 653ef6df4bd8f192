package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Passes the id and value given at construction to ApiClient.deleteComment; the result is always
 * null.
 */
public class DeleteByIdRequest extends SpringAndroidSpiceRequest<Void> {
    private long targetId;
    private String value;

    public DeleteByIdRequest(long targetId, String value) {
        super(Void.class);
        setRetryPolicy(null);

        this.targetId = targetId;
        this.value = value;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        ApiClient.deleteComment(targetId, value);

        return null;
    }
}
