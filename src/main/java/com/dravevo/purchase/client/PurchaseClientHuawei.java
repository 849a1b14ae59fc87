/*
 * Adapts the Huawei in-app purchase SDK to the shared PurchaseClient flow and reports every
 * outcome to YovoPurchase's mi_onClient. Init creates the HuBridge singleton and gives it
 * mi_purchaseResponse as its callback sink. Product, purchase and consume calls then go through
 * HuBridge.get(), so they expect Init to have run first. The Create methods load product info into
 * the inherited per-type lists. The Buy methods look products up in those lists, save the type and
 * id being bought, and open the purchase screen; its result comes back through
 * mi_purchaseResponse. Restore queries owned purchases directly through Iap. Price type 0 means
 * consumable, 1 non-consumable and 2 subscription throughout.
 */
package com.dravevo.purchase.client;

import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.dravevo.huextra.HuBridge;
import com.dravevo.huextra.HuHelper;
import com.dravevo.huextra.IPurchaseResponse;
import com.dravevo.purchase.YovoPurchase;
import com.dravevo.purchase.common.YProduct;
import com.yovoads.yovoplugin.channels.Channels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class PurchaseClientHuawei extends PurchaseClient {

    public static String _TAG = "HUA_IN_";
    /**
     * Holds the most recently constructed instance, because the constructor overwrites it each
     * time.
     */
    public static PurchaseClientHuawei mc_this;

    public PurchaseClientHuawei() {
        mc_this = this;
    }

    /**
     * Receives purchase screen and purchase result callbacks from HuBridge, which gets this object
     * in Init. The reason passed to OnBuyFailed tells the sources apart: -98 when the screen fails
     * to show, -97 when the result reports an error, and -99 in the Buy methods when the product
     * is not in the loaded list.
     */
    public IPurchaseResponse mi_purchaseResponse = new IPurchaseResponse() {
        @Override
        public void OnBuyShowError(String productId, int statusCode, String statusString) {
            YovoPurchase._get().mi_onClient.OnBuyFailed(statusCode, statusString, -98);
        }

        @Override
        public void OnBuyShowDone(int statusCode, String productId) {
            // Reports the type and id saved by the last successful Buy lookup, not the productId
            // argument, so it depends on a Buy method having matched a product first.
            YovoPurchase._get().mi_onClient.OnBuyShow(m_productType, m_idProductBuyNow);
        }

        @Override
        public void OnBuyStatusError(String productId, int statusCode, int errCode, String errString) {
            YovoPurchase._get().mi_onClient.OnBuyFailed(errCode, errString, -97);
        }

        @Override
        public void OnBuyStatusDone(int statusCode, String productId, String orderId, Long microsPrice, int quantity, String currencyCode, String productPayload, long purchaseTime) {
            // Only status codes 0 and 1 are forwarded, and any other code is dropped without a
            // callback. Code 1 still reaches OnBuyDone, but GetPurchaseState turns it into
            // _CANCELED.
            switch (statusCode) {
                case 0:
                case 1:
                    BuyProductDone(statusCode, productId, orderId, microsPrice, quantity, currencyCode, productPayload, purchaseTime);
                    break;
            }
        }
    };

    /**
     * Forwards a finished purchase using the type saved by the last Buy call and the product id
     * from the result.
     */
    private void BuyProductDone(int statusCode, String productId, String orderId, Long microsPrice, int quantity, String currencyCode, String productPayload, long purchaseTime) {
        // The Huawei result carries no purchase token, and the bridge consumes consumables itself.
        YovoPurchase._get().mi_onClient.OnBuyDone(m_productType, productId, orderId, "", GetPurchaseState(statusCode));
    }

    @Override
    public void Init() {
        // An existing bridge is treated as an init failure: billing is marked disconnected and
        // OnInit is asked to retry, and the existing bridge is left untouched.
        if (HuBridge.get() == null) {
            HuBridge.Init(YovoPurchase._get().m_activity, mi_purchaseResponse, new OnSuccessListener<IsEnvReadyResult>() {
                @Override
                public void onSuccess(IsEnvReadyResult result) {
                    // Success passes retry false because there is nothing to retry.
                    m_isBillingConnected = true;
                    YovoPurchase._get().mi_onClient.OnInit(m_isBillingConnected, false);
                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    m_isBillingConnected = false;
                    Channels._get().CrashError(this.getClass().getName(), "Init: onBillingSetupFinished", "401", "BillingResponseCode = " + e.getMessage());
                    // GetReTry returns true for every code, so the -2 passed here has no effect
                    // and a failed init always asks for a retry.
                    YovoPurchase._get().mi_onClient.OnInit(m_isBillingConnected, GetReTry(-2));
                }
            });
        } else {
            m_isBillingConnected = false;
            Channels._get().CrashError(this.getClass().getName(), "Init: ", "401", "HuBridge.get() != null");
            YovoPurchase._get().mi_onClient.OnInit(m_isBillingConnected, GetReTry(-2));
        }

    }

    /**
     * Consumes an owned purchase by token. The result is only logged, and developerClear is not
     * used.
     */
    @Override
    public void ProductConsumeClear(String purchaseToken, boolean developerClear) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        // Every consume sends the same fixed developer challenge string.
        req.setDeveloperChallenge("testConsume");
        // Needs Init to have created the bridge. The request is asynchronous, so the method
        // returns before the consume completes.
        HuBridge.get().GetBillingClient().consumeOwnedPurchase(req)
                .addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                    @Override
                    public void onSuccess(ConsumeOwnedPurchaseResult result) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Handle failure.
                        if (e instanceof IapApiException) {
                            Log.e(_TAG, "ProductConsumeClear: fail... IapApiException returnCode: " + ((IapApiException) e).getStatusCode());
                        } else {
                            Log.e(_TAG, "ProductConsumeClear: fail...  ::: " + e.getMessage());
                        }
                    }
                });
    }

    @Override
    protected int GetPurchaseState(int state) {
        // Maps a Huawei status code to the shared PurchaseState: 0 is purchased, 1 canceled, 2
        // refunded, and anything else _NONE. For example, OnBuyStatusDone with status 1 becomes
        // OnBuyDone with _CANCELED.
        switch (state) {
            case 0:
                return PurchaseState._PURCHASED;
            case 1:
                return PurchaseState._CANCELED;
            case 2:
                return PurchaseState._REFUNDED;
        }
        return PurchaseState._NONE;
    }

    @Override
    protected boolean GetReTry(int responseCode) {
        // Allows a retry whatever the code is.
        return true;
    }

    @Override
    public void CreateConsumable(String[] idProducts) {
        super.CreateConsumable(idProducts);
        // The base method runs first. The asynchronous query then appends its results to the
        // matching list instead of replacing it.
        CreateProducts(0, idProducts, ml_productConsumable, "CreateProductDetailsConsumable");
    }

    @Override
    public void CreateNonConsumable(String[] idProducts) {
        super.CreateNonConsumable(idProducts);
        CreateProducts(1, idProducts, ml_productNonConsumable, "CreateProductDetailsNonConsumable");
    }

    @Override
    public void CreateSubscription(String[] idProducts) {
        super.CreateSubscription(idProducts);
        // Request type 2 asks for subscriptions. Results are appended to ml_productSubscription.
        CreateProducts(2, idProducts, ml_productSubscription, "CreateProductDetailsSubscription");
    }

    private void CreateProducts(int priceType, String[] idProducts, final List<YProduct> products, final String method) {
        // Copies the ids into a mutable list for the request builder. An empty array still sends a
        // request and finishes through the success or failure path.
        List<String> productIds = new ArrayList<>();
        productIds.addAll(Arrays.asList(idProducts));

        HuBridge.get().GetBillingClient().obtainProductInfo(HuHelper.CreateProductInfoReq(priceType, productIds))
                .addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {

                        // A null result or null product list adds nothing but still finishes the
                        // step.
                        if (result != null && result.getProductInfoList() != null) {
                            for (ProductInfo productInfo : result.getProductInfoList()) {
                                products.add(new YProduct(productInfo));
                            }
                        }
                        // CreateProductFinish runs on both success and failure, so each step
                        // counts once and the client hears one OnCreateProductFinish per
                        // CreateProduct.
                        CreateProductFinish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Logs the error under the caller's method name and leaves the list
                        // unchanged.
                        Channels._get().CrashError(this.getClass().getName(), method, "401", e.getMessage());
                        CreateProductFinish();
                    }
                });
    }

    @Override
    public void BuyConsumable(String idProduct) {
        ProductInfo productInfo = null;
        // Searches the loaded consumables one by one by product id, and the first match wins. The
        // type and id are saved only on a match, so a miss leaves the previous purchase's values
        // in place for later callbacks.
        for (YProduct p : ml_productConsumable) {
            ProductInfo _p = p.GetProductHuawei();
            if (_p.getProductId().equals(idProduct)) {
                productInfo = _p;
                m_productType = ProductType._CONSUMABLE;
                m_idProductBuyNow = idProduct;
                break;
            }
        }

        // Opens the purchase screen with price type 0 and the product's original micro price. The
        // result arrives later through mi_purchaseResponse.
        if (productInfo != null)
            HuBridge.get().StartActivity(0, idProduct, productInfo.getOriginalMicroPrice());
        else {
            Channels._get().CrashError(this.getClass().getName(), "BuyConsumable", "402", "_productInfo = null");
            // A product not loaded by CreateConsumable fails at once with reason -99. The first
            // two arguments carry the price type and the requested id.
            YovoPurchase._get().mi_onClient.OnBuyFailed(0, idProduct, -99);
        }
    }

    @Override
    public void BuyNonConsumable(String idProduct) {
        ProductInfo productInfo = null;
        // Same lookup as BuyConsumable but over non-consumables, using price type 1 for the screen
        // and for a -99 failure.
        for (YProduct p : ml_productNonConsumable) {
            ProductInfo _p = p.GetProductHuawei();
            if (_p.getProductId().equals(idProduct)) {
                productInfo = _p;
                m_productType = ProductType._NON_CONSUMABLE;
                m_idProductBuyNow = idProduct;
                break;
            }
        }

        if (productInfo != null)
            HuBridge.get().StartActivity(1, idProduct, productInfo.getOriginalMicroPrice());
        else {
            Channels._get().CrashError(this.getClass().getName(), "BuyNonConsumable", "402", "_productInfo = null");
            YovoPurchase._get().mi_onClient.OnBuyFailed(1, idProduct, -99);
        }
    }

    @Override
    public void BuySubscription(String idProduct, int indexOffers) {
        ProductInfo productInfo = null;
        // indexOffers is ignored.
        for (YProduct p : ml_productSubscription) {
            ProductInfo _p = p.GetProductHuawei();
            if (_p.getProductId().equals(idProduct)) {
                productInfo = _p;
                m_productType = ProductType._SUBSCRIPTION;
                m_idProductBuyNow = idProduct;
                break;
            }
        }

        if (productInfo != null)
            HuBridge.get().StartActivity(2, idProduct, productInfo.getOriginalMicroPrice());
        else {
            Channels._get().CrashError(this.getClass().getName(), "BuySubscription", "402", "_productInfo = null");
            YovoPurchase._get().mi_onClient.OnBuyFailed(2, idProduct, -99);
        }
    }

    @Override
    protected void RestoreConsumable() {
        // Each restore covers one price type and reports its own OnRestore.
        RestoreOwnedPurchases(0, "RestoreConsumable");
    }

    @Override
    protected void RestoreNonConsumable() {
        RestoreOwnedPurchases(1, "RestoreNonConsumable");
    }

    @Override
    protected void RestoreSubscription() {
        // Price type 2 queries owned subscriptions.
        RestoreOwnedPurchases(2, "RestoreSubscription");
    }

    /**
     * Reports OnRestore(priceType, json) with the product id and purchase token of each owned
     * purchase of that price type, or "" when there is none or the query fails.
     */
    private void RestoreOwnedPurchases(final int priceType, final String method) {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(priceType);

        // Queries through an Iap client created for the activity rather than the HuBridge client,
        // so restore does not go through the bridge.
        Task<OwnedPurchasesResult> task = Iap.getIapClient(YovoPurchase._get().m_activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                String json = "";
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // Each entry is a JSON string, and RestoreAddProduct folds its product id and
                    // token into the accumulated string. An entry that fails to parse is logged
                    // and skipped, and the loop goes on to the next one.
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            json = RestoreAddProduct(json, inAppPurchaseDataBean.getProductId(), inAppPurchaseDataBean.getPurchaseToken());
                        } catch (JSONException e) {
                            Log.e(_TAG, "obtainOwnedPurchaseRecord, <<success>>");
                        }
                    }
                    // The closing bracket is added only when at least one entry was added, so a
                    // query with no owned purchases leaves json as "".
                    if (json.length() > 0) {
                        json += "]";
                    }
                }
                // Runs once per successful query, even when the result or its list is null.
                YovoPurchase._get().mi_onClient.OnRestore(priceType, json);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Logs the Huawei status code when the exception carries one, and the exception
                // message otherwise.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    Channels._get().CrashError(this.getClass().getName(), method, "415", "returnCode = " + returnCode);
                } else {
                    Channels._get().CrashError(this.getClass().getName(), method, "415", e.getMessage());
                }
                YovoPurchase._get().mi_onClient.OnRestore(priceType, "");
            }
        });
    }

}
