/*
 * A RoboSpice request typed as String but only forwarding the user; listeners learn of success
 * solely by the absence of failure.
 */
package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.User;

import java.io.IOException;

/**
 * Calls ApiClient.signUp with the stored user; the String result yielded here is always null.
 */
public class SignUpRequest extends SpringAndroidSpiceRequest<String> {
    private User user;

    public SignUpRequest(User user) {
        super(String.class);
        // Retries are off, so a failed sign-up is not repeated by the framework.
        setRetryPolicy(null);

        this.user = user;
    }

    @Override
    public String loadDataFromNetwork() throws IOException, InterruptedException {
        // Whatever ApiClient.signUp returns is not passed on.
        ApiClient.signUp(user);

        return null;
    }
}
