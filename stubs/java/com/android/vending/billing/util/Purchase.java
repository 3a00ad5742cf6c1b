/*
 * Stand-in for Google Play in-app billing, a billing service that cannot be had here: it answers
 * unpaid. Setup succeeds, the inventory holds only SKUs a test has made owned, and a purchase of an
 * SKU not owned ends at once as if the user backed out of the store.
 */
package com.android.vending.billing.util;

public class Purchase {

    private final String sku;
    private final String orderId;

    Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ", " + orderId + ")";
    }
}
