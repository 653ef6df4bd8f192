/*
 * A RoboSpice request holding an invite and a token, which loadDataFromNetwork hands to ApiClient
 * when the framework runs it.
 */
package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Invite;

import java.io.IOException;

/**
 * Passes the invite and auth token to ApiClient.updateInvite and yields the String it returns,
 * unchanged.
 */
public class UpdateInviteRequest extends SpringAndroidSpiceRequest<String> {
    private Invite invite;
    private String authToken;

    public UpdateInviteRequest(Invite invite, String authToken) {
        super(String.class);
        // With a null retry policy, the framework performs the update only once.
        setRetryPolicy(null);

        this.invite = invite;
        this.authToken = authToken;
    }

    @Override
    public String loadDataFromNetwork() throws IOException, InterruptedException {
        // The listener receives exactly this String, null included, and a thrown exception becomes
        // the failure instead.
        return ApiClient.updateInvite(invite, authToken);
    }
}
