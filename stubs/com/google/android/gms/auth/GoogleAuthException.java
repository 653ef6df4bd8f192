// Stand-in for Google Play services (not available here): it lets the app's code run, and
// no Google account can be asked for a token here.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
