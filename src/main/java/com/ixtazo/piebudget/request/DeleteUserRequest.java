/*
 * A RoboSpice request holding the two strings until the framework calls loadDataFromNetwork, which
 * makes one ApiClient call and reports nothing back.
 */
package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;

import java.io.IOException;

/**
 * Forwards the stored user id and auth token to ApiClient.deleteUser; the typed result is always
 * null.
 */
public class DeleteUserRequest extends SpringAndroidSpiceRequest<Void> {
    private String userId;
    private String authToken;

    public DeleteUserRequest(String userId, String authToken) {
        super(Void.class);
        // Retries are turned off, so the framework attempts the delete only once per execution.
        setRetryPolicy(null);

        this.userId = userId;
        this.authToken = authToken;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        // An exception thrown here becomes the request's failure; on success, listeners receive
        // only null.
        ApiClient.deleteUser(userId, authToken);

        return null;
    }
}
