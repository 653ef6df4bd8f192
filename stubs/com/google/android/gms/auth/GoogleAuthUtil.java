// Stand-in for Google Play services (not available here): it lets the app's code run, and
// the token is made on this device; no server can check it, so the app's server refuses it.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        return "device-google-" + UUID.randomUUID();
    }
}
