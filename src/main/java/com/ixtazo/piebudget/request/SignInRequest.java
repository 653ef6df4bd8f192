/*
 * A RoboSpice request that stores the three sign-in inputs at construction; when the framework
 * runs it, loadDataFromNetwork passes them unchanged to ApiClient.
 */
package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Device;
import com.ixtazo.piebudget.model.Invite;
import com.ixtazo.piebudget.model.User;

import java.io.IOException;

/**
 * Calls ApiClient.signIn with the device, invite and user given at construction, and yields the
 * User returned by that call.
 */
public class SignInRequest extends SpringAndroidSpiceRequest<User> {
    private Device device;
    private Invite invite;
    private User user;

    public SignInRequest(Device device, Invite invite, User user) {
        super(User.class);
        // Retries are disabled, so a failed sign-in is reported once rather than repeated by the
        // framework.
        setRetryPolicy(null);

        this.device = device;
        this.invite = invite;
        this.user = user;
    }

    @Override
    public User loadDataFromNetwork() throws IOException, InterruptedException {
        // The returned User goes straight to the listener; whether it can be null depends on
        // ApiClient.signIn.
        return ApiClient.signIn(device, invite, user);
    }
}
