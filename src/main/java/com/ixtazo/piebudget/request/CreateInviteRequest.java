package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.Invite;

import java.io.IOException;

/**
 * Passes the invite and email to ApiClient.updateInvite and yields the String it returns,
 * unchanged.
 */
public class CreateInviteRequest extends SpringAndroidSpiceRequest<String> {
    private Invite invite;
    private String email;

    public CreateInviteRequest(Invite invite, String email) {
        super(String.class);
        setRetryPolicy(null);

        this.invite = invite;
        this.email = email;
    }

    @Override
    public String loadDataFromNetwork() throws IOException, InterruptedException {
        return ApiClient.updateInvite(invite, email);
    }
}
