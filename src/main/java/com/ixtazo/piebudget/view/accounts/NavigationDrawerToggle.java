/*
 * Drawer toggle for NavigationDrawerFragment that refreshes the options menu on open and close,
 * and records the first opening. It sets the fragment's package-visible drawerLearned flag and the
 * "navigation_drawer_learned" preference that onCreate reads. From then on, setUp stops
 * auto-opening the drawer.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.ixtazo.piebudget.helper.AnalyticsTracker;

class NavigationDrawerToggle extends ActionBarDrawerToggle {

    final NavigationDrawerFragment fragment;

    NavigationDrawerToggle(NavigationDrawerFragment fragment,
                           Activity activity,
                           DrawerLayout drawerLayout,
                           int openDrawerContentDescRes,
                           int closeDrawerContentDescRes) {

        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // isAdded guards getActivity(), which is null once the fragment is detached while the
        // drawer still fires events.
        if (fragment.isAdded()) {
            fragment.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        AnalyticsTracker.trackEvent("Main Screen", "UX", "Open Navigation Drawer");

        if (fragment.isAdded()) {
            // Saved only on the first opening; later openings skip the preference write.
            if (!fragment.drawerLearned) {
                fragment.drawerLearned = true;
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(fragment.getActivity());
                prefs.edit().putBoolean("navigation_drawer_learned", true).apply();
            }
            // calls onPrepareOptionsMenu()
            fragment.getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // A real drawer view always gets offset 0, so the indicator stays in its closed drawing
        // while the drawer slides.
        if (drawerView != null) {
            super.onDrawerSlide(drawerView, 0);
        } else {
            super.onDrawerSlide(null, slideOffset);
        }
    }
}
