// Stand-in for the in-app billing store (no store can be had here): it answers unpaid.
package com.ixtazo.piebudget.helper.billing;

public interface BillingSetupListener {
    void onSetupFinished(BillingResult result);
}
