// Stand-in for the in-app billing store (no store can be had here): it answers unpaid.
// Setup succeeds, the store offers every SKU asked about, the inventory holds only what a test put
// into it with addOwnedPurchase (and took out with clearOwnedPurchases), and every purchase flow ends unpaid through its listener.
package com.ixtazo.piebudget.helper.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    /** The store's answer when no payment can be taken. */
    public static final int BILLING_UNAVAILABLE = 3;

    private static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** Puts a purchase into the store's inventory; only tests call this. */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        ownedPurchases.add(purchase);
    }

    /** Empties the store's inventory; only tests call this. */
    public static synchronized void clearOwnedPurchases() {
        ownedPurchases.clear();
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void startSetup(final BillingSetupListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(0, "Setup successful"));
            }
        });
    }

    public boolean subscriptionsSupported() {
        return true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> skus, final InventoryQueryListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (BillingHelper.class) {
            for (Purchase purchase : ownedPurchases) {
                inventory.purchases.put(purchase.getSku(), purchase);
            }
        }
        if (querySkuDetails && skus != null) {
            for (String sku : skus) {
                inventory.skuDetails.put(sku, new SkuDetails(sku, sku.replace('_', ' '), "-", "Offered by the stand-in store"));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryQueried(new BillingResult(0, "Inventory refreshed"), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFlowListener listener, String payload) {
        endUnpaid(listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFlowListener listener, String payload) {
        endUnpaid(listener);
    }

    private void endUnpaid(final PurchaseFlowListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "The stand-in store takes no payment"), null);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
