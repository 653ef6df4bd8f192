package com.ixtazo.piebudget.view.accounts;

import android.view.View;

import com.ixtazo.piebudget.request.CancelSubscriptionRequest;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;

/**
 * Handles Submit: shows progress and sends the cancel request.
 */
class CancelSubscriptionClickListener implements View.OnClickListener {

    final CancelSubscriptionDialogFragment fragment;

    /** Creates a new instance of {@link CancelSubscriptionClickListener}
     *
     * @param fragment Parent {@link CancelSubscriptionDialogFragment}
     */
    CancelSubscriptionClickListener(CancelSubscriptionDialogFragment fragment) {
        this.fragment = fragment;
    }

    /** Handles cancel subscription dialog click
     *
     * @param view Clicked views
     */
    @Override
    public void onClick(View view) {
        AnalyticsTracker.trackEvent("Cancel Subscription Screen", "UX", "Cancel Subscription");
        String authToken = AppPreferences.getAuthToken(fragment.getActivity());
        // Shown before sending; CancelSubscriptionCallback dismisses it on either outcome.
        fragment.progressDialog.show();
        // The callback holds the fragment so it can dismiss progress and the dialog.
        fragment.spiceManager.execute(new CancelSubscriptionRequest(authToken), "cancel_subscription", -1L, new CancelSubscriptionCallback(fragment));
    }

}
