// Stand-in for the in-app billing store (no store can be had here): it answers unpaid.
package com.ixtazo.piebudget.helper.billing;

public interface PurchaseFlowListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
