// Stand-in for Google Play services (not available here): it lets the app's code run, and
// an API is only its name.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
