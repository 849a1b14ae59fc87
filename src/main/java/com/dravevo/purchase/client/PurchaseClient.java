/*
 * Base for store-specific purchase clients: it holds one product list per product type and reports
 * results through the callback receiver held by the YovoPurchase singleton. CreateProduct and
 * Restore each run the consumable, non-consumable and subscription steps in that order, and
 * subclasses override these per-type hooks. A counter lets CreateProductFinish send a single
 * creation-finished callback however the steps complete. GetProductInfo reports every listed
 * product with its type code and then signals the end. RestoreAddProduct builds a JSON array
 * string one entry at a time.
 */
package com.dravevo.purchase.client;

import com.dravevo.purchase.YovoPurchase;
import com.dravevo.purchase.common.YProduct;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public abstract class PurchaseClient{

    public PurchaseClient() {
        m_isBillingConnected = false;
    }

    /**
     * Source-retention annotations whose int constants serve as named codes; none of them are kept
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseState {
        int _PURCHASED = 0;
        int _CANCELED = 1;
        int _PENDING = 2;
        int _REFUNDED = 3;
        
        int _NONE = 4;
        int _PURCHASED_TEMP = 5;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        int _CONSUMABLE = 0;
        int _NON_CONSUMABLE = 1;
        int _SUBSCRIPTION = 2;
    }

    protected boolean m_isBillingConnected = false;
    /**
     * Starts at -1, which lies outside the ProductType codes 0 to 2.
     */
    protected int m_productType = -1;
    protected String m_idProductBuyNow = "";

    /**
     * Counts outstanding product-creation steps; CreateProduct sets it before the steps start so
     * the finish callback fires once.
     */
    protected int m_createProductCount = 0;
    protected int m_restoreProductCount = 0;

    /**
     * These lists stay null until CreateProduct runs, and GetProductInfo skips any list that is
     * null.
     */
    protected List<YProduct> ml_productConsumable = null;
    protected List<YProduct> ml_productNonConsumable = null;
    protected List<YProduct> ml_productSubscription = null;

    public abstract void Init();

    public abstract void ProductConsumeClear(String purchaseToken, boolean developerClear);

    public void CreateProduct(String[] productsIdConsumable, String[] productsIdNonConsumable, String[] productsIdSubscription) {
        // Each CreateProductFinish call decrements this counter, so three calls take it 3, 2, 1, 0
        // and only the last one fires the callback.
        m_createProductCount = 3;
        CreateConsumable(productsIdConsumable);
        CreateNonConsumable(productsIdNonConsumable);
        CreateSubscription(productsIdSubscription);
    }

    protected void CreateConsumable(String[] productsIdConsumable) {
        // The base version only replaces the list with an empty one and does not read the ids.
        ml_productConsumable = new ArrayList<YProduct>();    
    }

    protected void CreateNonConsumable(String[] productsIdNonConsumable) {
        ml_productNonConsumable = new ArrayList<YProduct>();   
    }

    protected void CreateSubscription(String[] productsIdSubscription) {
        ml_productSubscription = new ArrayList<YProduct>();  
    }

    /**
     * Fires only when the count is exactly 0; further calls push it below zero, so nothing fires
     * again until CreateProduct resets it.
     */
    protected void CreateProductFinish() {
        m_createProductCount--;
        if(m_createProductCount == 0) {
            YovoPurchase._get().mi_onClient.OnCreateProductFinish();
        }
    }

    public abstract void BuyConsumable(String idProduct);
    public abstract void BuyNonConsumable(String idProduct);
    public abstract void BuySubscription(String idProduct, int idPlan);

    /**
     * The base restore hooks are empty, so without overrides this call does nothing.
     */
    public void Restore() {
        RestoreConsumable();
        RestoreNonConsumable();
        RestoreSubscription();
    }

    protected void RestoreConsumable() {
    }

    protected void RestoreNonConsumable() {
    }
    protected void RestoreSubscription() {
    }

    protected abstract boolean GetReTry(int responseCode);

    protected abstract int GetPurchaseState(int state);

    public void GetProductInfo() {
        // The type codes 0, 1 and 2 sent here match ProductType _CONSUMABLE, _NON_CONSUMABLE and
        // _SUBSCRIPTION.
        if(ml_productConsumable != null){
            for (YProduct product: ml_productConsumable) {
                YovoPurchase._get().mi_onClient.OnGetProductInfo(0, 
                    product.GetIdProduct(), product.GetTitle(), product.GetDescription(),
                    product.GetMicrosPrice(), product.GetMicrosCode(),
                    product.GetFreeTrialPeriod(), product.GetSubscriptionPeriod(), product.GetToken());
            }
        }

        if(ml_productNonConsumable != null){
            for (YProduct product: ml_productNonConsumable) {
                YovoPurchase._get().mi_onClient.OnGetProductInfo(1,
                    product.GetIdProduct(), product.GetTitle(), product.GetDescription(),
                    product.GetMicrosPrice(), product.GetMicrosCode(),
                    product.GetFreeTrialPeriod(), product.GetSubscriptionPeriod(), product.GetToken());
            }
        }

        if(ml_productSubscription != null){
            for (YProduct product: ml_productSubscription) {
                YovoPurchase._get().mi_onClient.OnGetProductInfo(2, 
                    product.GetIdProduct(), product.GetTitle(), product.GetDescription(),
                    product.GetMicrosPrice(), product.GetMicrosCode(),
                    product.GetFreeTrialPeriod(), product.GetSubscriptionPeriod(), product.GetToken());
            }
        }

        // Sent even when every list is null or empty, so the receiver always gets an end signal.
        YovoPurchase._get().mi_onClient.OnGetProductInfoFinish();
    }

    // Appends one product entry to a JSON array string (the closing bracket is not added here)
    protected String RestoreAddProduct(String json, String productId, String purchaseToken) {
        String str = "";
        // An empty json marks the first entry and opens the array, while later entries get a comma
        // first. For example, "" with id a and token t gives
        // [{"ProductId":"a","PurchaseToken":"t"}, and the next call appends a comma and the next
        // object; the caller adds the closing ].
        if(json.length() > 0) {
            str = json + ","; 
        }else {
            str = "[";
        }

        str += "{\"ProductId\":\"" + productId + "\",";
        str += "\"PurchaseToken\":\"" + purchaseToken + "\"}";

        return str;
    }
}
