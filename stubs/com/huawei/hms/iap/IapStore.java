// Stand-in for Huawei's HMS Core IAP SDK, which Maven Central does not serve: only what this
// library calls, over the in-memory store in com.huawei.hms.iap.IapStore.
package com.huawei.hms.iap;

import com.huawei.hms.iap.entity.ProductInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The one in-memory store behind every IapClient, and the seam that tests and the example set.
 * It answers unpaid: only a test sets paying. envReadyCode 0 lets isEnvReady succeed; any other
 * value is the status code it fails with.
 */
public final class IapStore {
    public static final List<ProductInfo> catalogue = new ArrayList<>();
    static final List<JSONObject> owned = new ArrayList<>();
    public static boolean paying = false;
    public static int envReadyCode = 0;

    private IapStore() {
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        paying = false;
        envReadyCode = 0;
    }

    /** The owned purchase of that product, or with that token; null when there is none. */
    static JSONObject findOwned(String productId, String purchaseToken) {
        for (JSONObject purchase : owned) {
            if (purchase.optString("productId").equals(productId) || purchase.optString("purchaseToken").equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    /** Records a new owned purchase of that product, paid, and returns its JSON. */
    public static String recordPurchase(String productId, int priceType) {
        Map<String, Object> purchase = new HashMap<>();
        purchase.put("productId", productId);
        purchase.put("kind", priceType);
        purchase.put("orderId", UUID.randomUUID().toString());
        purchase.put("purchaseToken", UUID.randomUUID().toString());
        purchase.put("purchaseState", 0);
        purchase.put("quantity", 1);
        purchase.put("purchaseTime", System.currentTimeMillis());
        for (ProductInfo product : catalogue) {
            if (product.getProductId().equals(productId)) {
                purchase.put("currency", product.getCurrency());
            }
        }
        JSONObject json = new JSONObject(purchase);
        owned.add(json);
        return json.toString();
    }
}
