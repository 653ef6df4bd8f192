/*
 * Handles the result of the billing inventory query. It refreshes the stored ads-free flag from
 * the remove-ads purchase and loads details for the four subscription SKUs into the activity's
 * subscription adapter. For a signed-in user it then picks one owned subscription and sends it to
 * the server for verification. If the user owns none, it may open the subscription dialog instead.
 */
package com.ixtazo.piebudget.view.activity;

import android.util.Log;
import android.widget.Toast;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.helper.billing.BillingResult;
import com.ixtazo.piebudget.helper.billing.Inventory;
import com.ixtazo.piebudget.helper.billing.InventoryQueryListener;
import com.ixtazo.piebudget.helper.billing.Purchase;
import com.ixtazo.piebudget.helper.billing.SkuDetails;
import com.ixtazo.piebudget.model.Subscription;
import com.ixtazo.piebudget.request.VerifySubscriptionRequest;

class InventoryListener implements InventoryQueryListener {

    final MainActivity activity;

    InventoryListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInventoryQueried(BillingResult result, Inventory inventory) {
        // The activity may have cleared billingHelper before this asynchronous result arrived, and
        // the result is then ignored.
        if (activity.billingHelper == null)
            return;

        if (result.isFailure()) {
            Log.e(MainActivity.TAG, "Failed to query inventory: " + result);
            Toast.makeText(activity, activity.getString(R.string.toast_iab_error), Toast.LENGTH_LONG).show();
        } else {
            // The ads-free flag is rewritten only when this product appears in the inventory. If
            // there is no such purchase, the stored flag keeps its earlier value.
            Purchase weeklyPurchase = inventory.getPurchase("iap_remove_ads");
            if (weeklyPurchase != null) {
                boolean adsFree = activity.isValidPurchase(weeklyPurchase);
                AppPreferences.setAdsFree(activity.getApplicationContext(), adsFree);
            }

            SkuDetails monthlySku = inventory.getSkuDetails("subscription_monthly");
            SkuDetails yearlySku = inventory.getSkuDetails("subscription_yearly");
            SkuDetails monthly2UsersSku = inventory.getSkuDetails("subscription_monthly_2_users");
            SkuDetails yearly2UsersSku = inventory.getSkuDetails("subscription_yearly_2_users");
            // Details for all four SKUs go into the adapter that the subscription dialog lists,
            // whether or not the user is signed in.
            activity.subscriptionsAdapter.addSkuDetails(monthlySku);
            activity.subscriptionsAdapter.addSkuDetails(yearlySku);
            activity.subscriptionsAdapter.addSkuDetails(monthly2UsersSku);
            activity.subscriptionsAdapter.addSkuDetails(yearly2UsersSku);

            if (PieBudgetApplication.isSignedIn(activity.getApplicationContext())) {
                Purchase monthlyPurchase = inventory.getPurchase("subscription_monthly");
                Purchase yearlyPurchase = inventory.getPurchase("subscription_yearly");
                Purchase monthly2UsersPurchase = inventory.getPurchase("subscription_monthly_2_users");
                Purchase yearly2UsersPurchase = inventory.getPurchase("subscription_yearly_2_users");

                // Picks one owned subscription, checking in order: monthly, yearly, monthly 2
                // users, yearly 2 users. monthlyPurchase is reused to hold whichever matched.
                // Example: owning only yearly gives price = yearlySku.getPrice() and
                // monthlyPurchase = yearlyPurchase. Owning both monthly and yearly verifies only
                // the monthly one.
                String price = null;
                if (monthlyPurchase != null) {
                    price = monthlySku.getPrice();
                } else if (yearlyPurchase != null) {
                    price = yearlySku.getPrice();
                    monthlyPurchase = yearlyPurchase;
                } else if (monthly2UsersPurchase != null) {
                    price = monthly2UsersSku.getPrice();
                    monthlyPurchase = monthly2UsersPurchase;
                } else if (yearly2UsersPurchase != null) {
                    price = yearly2UsersSku.getPrice();
                    monthlyPurchase = yearly2UsersPurchase;
                }

                if (monthlyPurchase != null) {
                    // Verification is sent only for a purchase whose state is 0 and only while the
                    // app does not already treat the subscription as active. An active
                    // subscription is therefore not re-sent on every query.
                    if (monthlyPurchase.getPurchaseState() == 0 && !PieBudgetApplication.isSubscriptionActive(activity.getApplicationContext())) {
                        String developerPayload = monthlyPurchase.getDeveloperPayload();
                        String id = monthlyPurchase.getSku();
                        String signature = monthlyPurchase.getSignature();
                        String offerId = monthlyPurchase.getOrderId();
                        String token = monthlyPurchase.getToken();
                        String userAuthToken = AppPreferences.getAuthToken(activity.getApplicationContext());

                        Subscription subscription = new Subscription();
                        subscription.setDeveloperPayload(developerPayload);
                        subscription.setId(id);
                        subscription.setOfferId(offerId);
                        subscription.setPrice(price);
                        subscription.setSignature(signature);
                        subscription.setToken(token);
                        subscription.setType("android");

                        activity.spiceManager.execute(new VerifySubscriptionRequest(subscription, userAuthToken), "subscription", -1L, new SubscriptionCallback(activity));
                    }
                } else if (activity.shouldSubscribe) {
                    activity.showSubscriptionsDialog();
                }
            }
        }
    }
}
