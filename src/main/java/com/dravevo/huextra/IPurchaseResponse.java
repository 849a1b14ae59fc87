package com.dravevo.huextra;

/**
 * Outcome of a Huawei purchase started by HuBridge.StartActivity: the payment screen shown or not,
 * then the purchase done or failed.
 */
public interface IPurchaseResponse {
    void OnBuyShowError(String productId, int statusCode, String statusString);

    /**
     * Called once the payment screen has been launched, not when it is answered.
     */
    void OnBuyShowDone(int statusCode, String productId);

    void OnBuyStatusError(String productId, int statusCode, int errCode, String errString);

    /**
     * microsPrice is the value passed to StartActivity.
     */
    void OnBuyStatusDone(int statusCode, String productId, String orderId, Long microsPrice, int quantity, String currencyCode, String productPayload, long purchaseTime);
}
