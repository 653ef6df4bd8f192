/*
 * Submit handler of the leave-house dialog. It records an analytics event, shows the fragment's
 * progress dialog, then runs a LeaveHouseRequest with the stored auth token through the fragment's
 * SpiceManager.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.request.LeaveHouseRequest;

class LeaveHouseClickListener implements View.OnClickListener {

    final LeaveHouseDialogFragment fragment;

    LeaveHouseClickListener(LeaveHouseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        /* Analytics */
        AnalyticsTracker.trackEvent("Leave House Screen", "UX", "Leave House");

        String authToken = AppPreferences.getAuthToken(fragment.getActivity());
        // Shown before the request starts. LeaveHouseCallback dismisses it on both success and
        // failure.
        fragment.progressDialog.show();
        // The SpiceManager must already be started; LeaveHouseDialogFragment starts it in onStart
        // before attaching this listener.
        fragment.spiceManager.execute(new LeaveHouseRequest(authToken),
                "leave_house",
                -1L,
                new LeaveHouseCallback(fragment));
    }
}
