/*
 * Stand-in for Google Play in-app billing, a billing service that cannot be had here: it answers
 * unpaid. Setup succeeds, the inventory holds only SKUs a test has made owned, and a purchase of an
 * SKU not owned ends at once as if the user backed out of the store.
 */
package com.android.vending.billing.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
