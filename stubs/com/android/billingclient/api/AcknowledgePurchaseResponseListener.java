// Stand-in for the Play Billing Library (com.android.billingclient.api), which Maven Central does
// not serve: only what this library calls, over the in-memory store in BillingStore.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
