// Stand-in for the in-app billing store (no store can be had here): it answers unpaid.
// An item the store offers.
package com.ixtazo.piebudget.helper.billing;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;
    private final String description;

    public SkuDetails(String sku, String title, String price, String description) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
