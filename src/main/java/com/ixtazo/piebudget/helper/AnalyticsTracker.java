/*
 * Static helpers that each send one Google Analytics hit through the tracker from
 * PieBudgetApplication.getAnalytics(): a screen view, an event with or without a label, or a
 * timing. When no tracker is available they do nothing.
 */
package com.ixtazo.piebudget.helper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixtazo.piebudget.PieBudgetApplication;

public class AnalyticsTracker {
    public static void trackScreen(String screenName) {
        Tracker t = PieBudgetApplication.getAnalytics();
        if (t != null) {
            // setScreenName stores the name on the Tracker itself, so later hits sent through the
            // same tracker carry it too.
            t.setScreenName(screenName);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void trackEvent(String screenName, String category, String action) {
        Tracker t = PieBudgetApplication.getAnalytics();
        if (t != null) {
            t.setScreenName(screenName);
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }

    public static void trackEventWithLabel(String screenName, String category, String action, String label) {
        Tracker t = PieBudgetApplication.getAnalytics();
        if (t != null) {
            t.setScreenName(screenName);
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        }
    }

    public static void trackTiming(String screenName, String category, String variable, long value) {
        Tracker t = PieBudgetApplication.getAnalytics();
        if (t != null) {
            t.setScreenName(screenName);
            t.send(new HitBuilders.TimingBuilder().setCategory(category).setVariable(variable).setValue(value).build());
        }
    }
}
