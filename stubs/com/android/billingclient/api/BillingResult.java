// Stand-in for the Play Billing Library (com.android.billingclient.api), which Maven Central does
// not serve: only what this library calls, over the in-memory store in BillingStore.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
