/*
 * Shows the final setup screen, a static layout with no data or listeners. It logs its screen name
 * to AnalyticsTracker each time its view is created.
 */
package com.ixtazo.piebudget.view.accounts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;

public class SetupLastFragment extends Fragment {
    public SetupLastFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so nothing is stored in the fragment's arguments bundle.
     */
    public static SetupLastFragment newInstance() {
        return new SetupLastFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsTracker.trackScreen("Setup Last Screen");
        return inflater.inflate(R.layout.fragment_setup_last, container, false);
    }
}
