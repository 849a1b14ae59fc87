/*
 * Creates one process-wide purchase facade and serves it through the static _get accessor, which
 * other code uses to reach the stored callback receiver. The public constructor records the
 * activity and the callback receiver, then uses storeType to pick the store-specific
 * PurchaseClient. Each store operation except OnApplicationPause passes its arguments unchanged to
 * that client.
 */
package com.dravevo.purchase;

import android.app.Activity;

import com.dravevo.purchase.client.PurchaseClient;
import com.dravevo.purchase.client.PurchaseClientGoogle;
import com.dravevo.purchase.client.PurchaseClientHuawei;
import com.dravevo.purchase.common.IOnClient;

public class YovoPurchase{
    
    public Activity m_activity = null;
    public IOnClient mi_onClient = null;

    public PurchaseClient mc_purchaseClient = null;

    /**
     * Set only by the first public constructor call; later constructions leave it pointing at that
     * first instance.
     */
    private static YovoPurchase mc_this = null;

    public static synchronized YovoPurchase _get() {
        return mc_this;
    }

    private YovoPurchase() {

    }
    //storeType: 0-googlestore, otherwise huaweistore
    public YovoPurchase(Activity activity, IOnClient onClient, int storeType) {
        // Only the first construction takes effect, and its instance becomes the one that _get
        // returns.
        if (mc_this == null) {
            m_activity = activity;
            mi_onClient = onClient;

            mc_this = this;

            if(storeType == 0) {
                mc_purchaseClient = new PurchaseClientGoogle();
            }else {
                mc_purchaseClient = new PurchaseClientHuawei();
            }
        }
    }

    /**
     * The forwarding calls below rely on mc_purchaseClient, which only the constructor that first
     * ran assigns.
     */
    public void Init() {
        mc_purchaseClient.Init();
    }

    public void CreateProduct(String[] productsIdConsumable, String[] productsIdNonConsumable, String[] productsIdSubscription) {
        mc_purchaseClient.CreateProduct(productsIdConsumable, productsIdNonConsumable, productsIdSubscription);
    }

    public void ProductConsumeClear(String token, boolean developerClear) {
        mc_purchaseClient.ProductConsumeClear(token, developerClear);
    }

    public void GetProductInfo() {
        mc_purchaseClient.GetProductInfo();
    }

    public void BuyConsumable(String idProduct) {
        mc_purchaseClient.BuyConsumable(idProduct);
    }

    public void BuyNonConsumable(String idProduct) {
        mc_purchaseClient.BuyNonConsumable(idProduct);
    }

    public void BuySubscription(String idProduct, int idPlan) {
        mc_purchaseClient.BuySubscription(idProduct, idPlan);
    }

    public void Restore() {
        mc_purchaseClient.Restore();
    }

    /**
     * Does nothing, and the pause state is not passed to the purchase client.
     */
    public void OnApplicationPause(boolean pauseStatus) {}
}
