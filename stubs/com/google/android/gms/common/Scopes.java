// Stand-in for Google Play services (not available here): it lets the app's code run, and
// names the scopes.
package com.google.android.gms.common;

public final class Scopes {
    public static final String EMAIL = "email";
    public static final String PLUS_ME = "https://www.googleapis.com/auth/plus.me";
}
