// Stand-in for the in-app billing store (no store can be had here): it answers unpaid.
// A purchase the user owns; itemType is "inapp" or "subs", purchaseState 0 means purchased.
package com.ixtazo.piebudget.helper.billing;

public class Purchase {
    private final String itemType;
    private final String sku;
    private final String orderId;
    private final String token;
    private final String signature;
    private final String developerPayload;
    private final int purchaseState;

    public Purchase(String itemType, String sku, String orderId, String token, String signature,
                    String developerPayload, int purchaseState) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.signature = signature;
        this.developerPayload = developerPayload;
        this.purchaseState = purchaseState;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + ", " + sku + ", state " + purchaseState + ")";
    }
}
