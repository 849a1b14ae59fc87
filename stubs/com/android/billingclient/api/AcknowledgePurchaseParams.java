// Stand-in for the Play Billing Library (com.android.billingclient.api), which Maven Central does
// not serve: only what this library calls, over the in-memory store in BillingStore.
package com.android.billingclient.api;

/** Its own builder: newBuilder() and build() hand back the same object. */
public class AcknowledgePurchaseParams {
    String purchaseToken;

    /**
     * Returns the params itself, not a Builder.
     */
    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
