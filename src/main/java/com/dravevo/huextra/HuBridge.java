/*
 * Connects the host to Huawei IAP. Init builds a bridge with an IapClient for the given activity
 * and asks that client whether the environment is ready. Only when it is ready does Init publish
 * the bridge as the static instance and then forward the result. A failure goes to the caller's
 * listener as it is. StartActivity launches HuPurchaseActivity, which reads its client and its
 * response through get(), so a successful Init must come first.
 */
package com.dravevo.huextra;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.IsEnvReadyResult;

/**
 * Holds the host's activity, its IapClient and the purchase response. get() is null until Init has
 * succeeded, so a failed Init can be called again.
 */
public class HuBridge {

    /**
     * Only Init's success listener sets this, so a failed Init after a successful one leaves the
     * earlier bridge in place. Host.reset clears it by reflection under this exact name.
     */
    private static HuBridge mc_this = null;

    private final Activity m_activity;
    /**
     * Package-private so that HuPurchaseActivity can report each outcome to it.
     */
    final IPurchaseResponse mi_purchaseResponse;
    private final IapClient m_iapClient;

    public static HuBridge get() {
        return mc_this;
    }

    private HuBridge(Activity activity, IPurchaseResponse purchaseResponse) {
        m_activity = activity;
        mi_purchaseResponse = purchaseResponse;
        m_iapClient = Iap.getIapClient(activity);
    }

    public static void Init(Activity activity, IPurchaseResponse purchaseResponse, final OnSuccessListener<IsEnvReadyResult> onSuccess, OnFailureListener onFailure) {
        // Each call builds a new bridge and IapClient before the environment check, and only the
        // last bridge to pass the check is kept.
        final HuBridge bridge = new HuBridge(activity, purchaseResponse);
        bridge.m_iapClient.isEnvReady()
                .addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                    @Override
                    public void onSuccess(IsEnvReadyResult result) {
                        // The bridge is published before the caller hears of success, so the
                        // caller's onSuccess can already use get().
                        mc_this = bridge;
                        onSuccess.onSuccess(result);
                    }
                })
                .addOnFailureListener(onFailure);
    }

    public IapClient GetBillingClient() {
        return m_iapClient;
    }

    /**
     * Starts HuPurchaseActivity from the host's activity to buy one product; type 0 consumable,
     * 1 non-consumable, 2 subscription.
     */
    public void StartActivity(int type, String productId, long microsPrice) {
        Intent intent = new Intent(m_activity, HuPurchaseActivity.class);
        intent.putExtra(HuPurchaseActivity._TYPE, type);
        intent.putExtra(HuPurchaseActivity._PRODUCT_ID, productId);
        intent.putExtra(HuPurchaseActivity._MICROS_PRICE, microsPrice);
        // Not started for a result: the outcome comes back through IPurchaseResponse, not to the
        // host's activity.
        m_activity.startActivity(intent);
    }
}
