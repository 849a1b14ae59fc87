// Stand-in for the Play Billing Library (com.android.billingclient.api), which Maven Central does
// not serve: only what this library calls, over the in-memory store in BillingStore.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The one in-memory store behind every BillingClient, and the seam that tests and the example set.
 * It answers unpaid: only a test sets paying. setupCode is what startConnection answers.
 */
public final class BillingStore {
    public static final List<ProductDetails> catalogue = new ArrayList<>();
    static final List<Purchase> owned = new ArrayList<>();
    public static boolean paying = false;
    public static int setupCode = BillingClient.BillingResponseCode.OK;

    private BillingStore() {
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        paying = false;
        setupCode = BillingClient.BillingResponseCode.OK;
    }

    /** The owned purchase of that product, or with that token; null when there is none. */
    static Purchase findOwned(String productId, String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().get(0).equals(productId) || purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
