package com.ixtazo.piebudget.helper;

import com.google.android.gms.analytics.l;
import com.google.android.gms.analytics.o;
import com.google.android.gms.analytics.p;
import com.google.android.gms.analytics.s;
import com.ixtazo.piebudget.PieBudgetApplication;

/**
 * Static helpers that report screens, events and timings to the application's analytics object.
 */
public class AnalyticsTracker {
    public static void trackScreen(String screenName) {
        s t = PieBudgetApplication.getAnalytics();
        // A null from PieBudgetApplication.getAnalytics skips the hit silently instead of
        // throwing.
        if (t != null) {
            t.a(screenName);
            t.a(new o().a());
        }
    }

    public static void trackEvent(String screenName, String category, String action) {
        s t = PieBudgetApplication.getAnalytics();
        if (t != null) {
            t.a(screenName);
            t.a(new l().a(category).b(action).a());
        }
    }

    public static void trackEventWithLabel(String screenName, String category, String action, String label) {
        s t = PieBudgetApplication.getAnalytics();
        if (t != null) {
            t.a(screenName);
            t.a(new l().a(category).b(action).c(label).a());
        }
    }

    /**
     * The value is sent as given; no unit conversion is done here.
     */
    public static void trackTiming(String screenName, String category, String variable, long value) {
        s t = PieBudgetApplication.getAnalytics();
        if (t != null) {
            t.a(screenName);
            t.a(new p().b(category).a(variable).a(value).a());
        }
    }
}
