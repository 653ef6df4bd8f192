/*
 * Starts the billing helper's subscription purchase flow for the tapped row of the subscription
 * dialog, then closes that dialog.
 */
package com.ixtazo.piebudget.view.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.helper.billing.SkuDetails;

class SubscriptionItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    SubscriptionItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String userId = AppPreferences.getUserId(activity.getApplicationContext());
        // The adapter holds the SkuDetails that InventoryListener added, so position maps to a
        // SKU. The number 5000, removeAdsListener and the stored user id are passed through as
        // they are.
        String sku = ((SkuDetails) activity.subscriptionsAdapter.getItem(position)).getSku();
        activity.billingHelper.launchSubscriptionPurchaseFlow(activity, sku, 5000, activity.removeAdsListener, userId);

        activity.dialog.dismiss();
    }
}
