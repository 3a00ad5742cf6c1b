/*
 * Stand-in for Google Play in-app billing, a billing service that cannot be had here: it answers
 * unpaid. Setup succeeds, the inventory holds only SKUs a test has made owned, and a purchase of an
 * SKU not owned ends at once as if the user backed out of the store.
 */
package com.android.vending.billing.util;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
