// Stand-in for Google Play services (not available here): it lets the app's code run, and
// a connection never fails, so there is nothing to resolve.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Always throws; Play services starts the resolution activity.
        throw new IntentSender.SendIntentException("no resolution");
    }
}
