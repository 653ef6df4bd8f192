package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.User;

import java.io.IOException;

/**
 * Sends the user, password and name to ApiClient.updateUser; the result is always null, so no
 * updated User comes back.
 */
public class UpdateUserRequest extends SpringAndroidSpiceRequest<Void> {
    private User user;
    private String password;
    private String name;

    public UpdateUserRequest(User user, String password, String name) {
        super(Void.class);
        setRetryPolicy(null);

        this.user = user;
        this.password = password;
        this.name = name;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        ApiClient.updateUser(user, password, name);

        return null;
    }
}
