// Stand-in for the Facebook Android SDK (not available here): a token made on this device,
// which no server can check.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
