/*
 * Handles the end of a billing purchase flow. Failures and purchases that fail the activity's
 * validity check end with a log entry and, in most cases, a toast. A valid "inapp" purchase sets
 * the ads-free flag at once. A valid "subs" purchase is wrapped in a Subscription and sent through
 * VerifySubscriptionRequest, and SubscriptionCallback reports the server's answer.
 */
package com.ixtazo.piebudget.view.activity;

import android.util.Log;
import android.widget.Toast;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.helper.billing.BillingResult;
import com.ixtazo.piebudget.helper.billing.Purchase;
import com.ixtazo.piebudget.helper.billing.PurchaseFlowListener;
import com.ixtazo.piebudget.model.Subscription;
import com.ixtazo.piebudget.request.VerifySubscriptionRequest;

class PurchaseFinishedListener implements PurchaseFlowListener {

    final MainActivity activity;

    PurchaseFinishedListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Log.d(MainActivity.TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        // The result is ignored if the activity has already released billingHelper.
        if (activity.billingHelper == null)
            return;

        if (result.isFailure()) {
            Log.e(MainActivity.TAG, "Error purchasing: " + result);
            // Response -1005 is only logged. Every other failure code also shows the purchase
            // error toast.
            if (result.getResponse() != -1005) {
                Toast.makeText(activity, activity.getString(R.string.toast_iab_error_purchase), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // A purchase that fails isValidPurchase is rejected before any ads-free flag is set or any
        // server call is made.
        if (!activity.isValidPurchase(purchase)) {
            Log.e(MainActivity.TAG, "Error purchasing. Authenticity verification failed.");
            Toast.makeText(activity, activity.getString(R.string.toast_iab_error_purchase_payload), Toast.LENGTH_LONG).show();
            return;
        }

        // Only the item types "inapp" and "subs" lead to further action; any other type is
        // silently dropped.
        if (purchase.getItemType().equals("inapp")) {
            AppPreferences.setAdsFree(activity.getApplicationContext(), true);
            Toast.makeText(activity, activity.getString(R.string.toast_iab_success_ads), Toast.LENGTH_LONG).show();
        } else if (purchase.getItemType().equals("subs")) {
            String developerPayload = purchase.getDeveloperPayload();
            String id = purchase.getSku();
            String signature = purchase.getSignature();
            String offerId = purchase.getOrderId();
            String token = purchase.getToken();
            String userAuthToken = AppPreferences.getAuthToken(activity.getApplicationContext());

            // Unlike the verification in InventoryListener, no price is set on this Subscription.
            Subscription subscription = new Subscription();
            subscription.setDeveloperPayload(developerPayload);
            subscription.setId(id);
            subscription.setOfferId(offerId);
            subscription.setSignature(signature);
            subscription.setToken(token);
            subscription.setType("android");

            activity.spiceManager.execute(new VerifySubscriptionRequest(subscription, userAuthToken), "subscription", -1L, new SubscriptionCallback(activity));
        }
    }
}
