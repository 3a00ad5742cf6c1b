/*
 * Stand-in for Google Play in-app billing, a billing service that cannot be had here: it answers
 * unpaid. Setup succeeds, the inventory holds only SKUs a test has made owned, and a purchase of an
 * SKU not owned ends at once as if the user backed out of the store.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
