/*
 * Callbacks a purchase client uses to report init, product loading, restore and purchase outcomes
 * back to the plugin.
 */
package com.dravevo.purchase.common;

public interface IOnClient {
    void OnInit(boolean success, boolean retry);

    void OnCreateProductFinish();

    void OnGetProductInfoFinish();

    void OnGetProductInfo(int typeProduct, String idProduct, String title, String description, long microsPrice, String microsCode, String freeTrialPeriod, String subscriptionPeriod, String token);

    /**
     * The Huawei client passes its accumulated restore string, or "", as the second argument.
     */
    void OnRestore(int typeProduct, String idProduct);

    void OnBuyShow(int typeProduct, String idProduct);

    void OnBuyAlready(int typeProduct, String idProduct);

    void OnBuyDone(int typeProduct, String idProduct, String orderId, String purchaseToken, int purchaseState);

    void OnBuyFailed(int purchaseState, String purchaseToken, int reason);
}
