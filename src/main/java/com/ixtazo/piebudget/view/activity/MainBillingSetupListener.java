/*
 * Continues in-app billing start-up once the billing helper reports that setup has finished. On
 * failure it logs and shows a toast. Otherwise it asks the helper for an asynchronous inventory
 * query covering the four subscription SKUs, and the activity's purchaseListener receives the
 * result.
 */
package com.ixtazo.piebudget.view.activity;

import android.util.Log;
import android.widget.Toast;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.billing.BillingResult;
import com.ixtazo.piebudget.helper.billing.BillingSetupListener;

import java.util.ArrayList;
import java.util.List;

class MainBillingSetupListener implements BillingSetupListener {

    final MainActivity activity;

    MainBillingSetupListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            Log.e(MainActivity.TAG, "Problem setting up in-app billing: " + result);
            Toast.makeText(activity, activity.getString(R.string.toast_iab_error), Toast.LENGTH_LONG).show();
            return;
        }
        // The activity may have released billingHelper while setup was running, and the query is
        // then skipped.
        if (activity.billingHelper == null)
            return;

        Log.d(MainActivity.TAG, "Setup successful. Querying inventory.");
        List<String> subscriptions = new ArrayList<>();
        // InventoryListener looks up these same four SKU strings.
        subscriptions.add("subscription_monthly");
        subscriptions.add("subscription_yearly");
        subscriptions.add("subscription_monthly_2_users");
        subscriptions.add("subscription_yearly_2_users");
        activity.billingHelper.queryInventoryAsync(true, subscriptions, activity.purchaseListener);
    }
}
