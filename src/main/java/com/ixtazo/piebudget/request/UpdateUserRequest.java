package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.User;

import java.io.IOException;

/**
 * Sends the user, user id and auth token to ApiClient.updateUser; the result is always null, so no
 * updated User comes back.
 */
public class UpdateUserRequest extends SpringAndroidSpiceRequest<Void> {
    private User user;
    private String userId;
    private String authToken;

    public UpdateUserRequest(User user, String userId, String authToken) {
        super(Void.class);
        setRetryPolicy(null);

        this.user = user;
        this.userId = userId;
        this.authToken = authToken;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        ApiClient.updateUser(user, userId, authToken);

        return null;
    }
}
