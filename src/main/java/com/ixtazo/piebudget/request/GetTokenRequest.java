package com.ixtazo.piebudget.request;

import com.c.a.a.f.c.a_2;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.User;

import java.io.IOException;

/**
 * Calls ApiClient.signUp with the stored user; the String result yielded here is always null.
 */
public class GetTokenRequest extends a_2<String> {
    private User user;

    public GetTokenRequest(User user) {
        super(String.class);
        setRetryPolicy(null);

        this.user = user;
    }

    @Override
    public String b() throws IOException, InterruptedException {
        ApiClient.signUp(user);

        return null;
    }
}
