// Stand-in for Google Analytics (Play services, not available here): it keeps nothing and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public void setAppOptOut(boolean optOut) {
    }

    public void setDryRun(boolean dryRun) {
    }

    /**
     * Ignores the id, which Google Analytics sends hits under.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
