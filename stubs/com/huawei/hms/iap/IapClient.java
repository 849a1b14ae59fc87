// Stand-in for Huawei's HMS Core IAP SDK, which Maven Central does not serve: only what this
// library calls, over the in-memory store in com.huawei.hms.iap.IapStore.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A client of the one store in IapStore; each call returns a task that is already complete. */
public class IapClient {
    /**
     * Reads only IapStore.envReadyCode, whereas the HMS Core SDK checks the device, the signed-in
     * account and the service region.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        if (IapStore.envReadyCode != 0) {
            return new Task<>(null, new IapApiException(IapStore.envReadyCode, "IAP environment not ready"));
        }
        return new Task<>(new IsEnvReadyResult(), null);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        for (ProductInfo product : IapStore.catalogue) {
            if (product.getPriceType() == req.getPriceType() && req.getProductIds().contains(product.getProductId())) {
                found.add(product);
            }
        }
        return new Task<>(new ProductInfoResult(found), null);
    }

    /** Succeeds with a Status whose resolution is the payment screen for that product. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        // Only a subscription (priceType 2) can be bought while already owned; any other owned
        // product fails with ORDER_PRODUCT_OWNED. No other check is made here, so an id missing
        // from the catalogue still gets a purchase intent.
        if (req.getPriceType() != 2 && IapStore.findOwned(req.getProductId(), null) != null) {
            return new Task<>(null, new IapApiException(OrderStatusCode.ORDER_PRODUCT_OWNED, "product already owned"));
        }
        return new Task<>(new PurchaseIntentResult(new Status(0, req.getProductId(), req.getPriceType())), null);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (!IapStore.owned.remove(IapStore.findOwned(null, req.getPurchaseToken()))) {
            return new Task<>(null, new IapApiException(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "product not owned"));
        }
        return new Task<>(new ConsumeOwnedPurchaseResult(), null);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> found = new ArrayList<>();
        for (JSONObject purchase : IapStore.owned) {
            if (purchase.optInt("kind") == req.getPriceType()) {
                found.add(purchase.toString());
            }
        }
        return new Task<>(new OwnedPurchasesResult(found), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra(Status.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL),
                data.getStringExtra(Status.EXTRA_PURCHASE_DATA), data.getStringExtra(Status.EXTRA_ERR_MSG));
    }
}
