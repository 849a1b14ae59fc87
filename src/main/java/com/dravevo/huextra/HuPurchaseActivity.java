/*
 * onCreate reads the extras that HuBridge.StartActivity put on the intent and asks the bridge's
 * IapClient for a purchase intent. It then starts that intent's resolution for a result, and
 * onActivityResult parses the store's answer. Only type 0 goes through consumeOwnedPurchase by
 * purchase token before it is reported. Each path reports through HuBridge.get(), so the bridge
 * must be set before this activity starts. Each error path and BuyStatusDone call finish(), but
 * the success path of onCreate does not, because it waits for onActivityResult.
 */
package com.dravevo.huextra;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import org.json.JSONException;

/**
 * Buys one product for HuBridge: shows the store's payment screen, hands the outcome back through
 * IPurchaseResponse and finishes. It has no content of its own. A consumable is consumed before
 * the purchase is reported.
 */
public class HuPurchaseActivity extends Activity {

    /**
     * These extra keys are shared with HuBridge.StartActivity, which writes them.
     */
    static final String _TYPE = "type";
    static final String _PRODUCT_ID = "productId";
    static final String _MICROS_PRICE = "microsPrice";
    /**
     * The request code under which the payment screen is started.
     */
    private static final int _REQUEST_BUY = 4001;

    private int m_type;
    private String m_productId;
    private long m_microsPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type defaults to 0 (consumable), and a missing price defaults to 0.
        m_type = getIntent().getIntExtra(_TYPE, 0);
        m_productId = getIntent().getStringExtra(_PRODUCT_ID);
        m_microsPrice = getIntent().getLongExtra(_MICROS_PRICE, 0L);

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(m_productId);
        req.setPriceType(m_type);
        HuBridge.get().GetBillingClient().createPurchaseIntent(req)
                .addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        try {
                            result.getStatus().startResolutionForResult(HuPurchaseActivity.this, _REQUEST_BUY);
                            // OnBuyShowDone is reported as soon as the screen starts, with its
                            // status code and before the user answers; the purchase itself arrives
                            // later in onActivityResult.
                            HuBridge.get().mi_purchaseResponse.OnBuyShowDone(result.getStatus().getStatusCode(), m_productId);
                        } catch (IntentSender.SendIntentException e) {
                            // A screen that cannot be started has no store code, so the status is
                            // reported as -1.
                            HuBridge.get().mi_purchaseResponse.OnBuyShowError(m_productId, -1, e.getMessage());
                            finish();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The status comes from GetStatusCode: the store's code for an
                        // IapApiException, -1 for anything else.
                        HuBridge.get().mi_purchaseResponse.OnBuyShowError(m_productId, GetStatusCode(e), e.getMessage());
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PurchaseResultInfo info = HuBridge.get().GetBillingClient().parsePurchaseResultInfoFromIntent(data);
        // Any return code other than success goes to OnBuyStatusError together with the Activity
        // result code, including a user's cancel.
        if (info.getReturnCode() != OrderStatusCode.ORDER_STATE_SUCCESS) {
            BuyStatusError(resultCode, info.getReturnCode(), info.getErrMsg());
            return;
        }
        try {
            // The purchase data is a JSON string. A parse failure reaches the catch below, which
            // reports the store's return code, and that code is success at this point.
            final InAppPurchaseData purchase = new InAppPurchaseData(info.getInAppPurchaseData());
            // Types 1 and 2 are reported at once. Only a consumable is consumed first, so that it
            // can be bought again.
            if (m_type != 0) {
                BuyStatusDone(purchase);
                return;
            }
            ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
            // The purchase is consumed by its token. If consuming fails, the purchase is reported
            // as an error with the IAP status code even though it was paid.
            req.setPurchaseToken(purchase.getPurchaseToken());
            HuBridge.get().GetBillingClient().consumeOwnedPurchase(req)
                    .addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                        @Override
                        public void onSuccess(ConsumeOwnedPurchaseResult result) {
                            BuyStatusDone(purchase);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            BuyStatusError(resultCode, GetStatusCode(e), e.getMessage());
                        }
                    });
        } catch (JSONException e) {
            BuyStatusError(resultCode, info.getReturnCode(), e.getMessage());
        }
    }

    private void BuyStatusDone(InAppPurchaseData purchase) {
        // The price reported is the one passed in the extras, not one taken from the purchase
        // data. The product id, however, comes from the purchase data.
        HuBridge.get().mi_purchaseResponse.OnBuyStatusDone(purchase.getPurchaseState(), purchase.getProductId(), purchase.getOrderID(),
                m_microsPrice, purchase.getQuantity(), purchase.getCurrency(), purchase.getDeveloperPayload(), purchase.getPurchaseTime());
        finish();
    }

    private void BuyStatusError(int resultCode, int errCode, String errString) {
        HuBridge.get().mi_purchaseResponse.OnBuyStatusError(m_productId, resultCode, errCode, errString);
        finish();
    }

    private static int GetStatusCode(Exception e) {
        // For example, an IapApiException with status 60051 gives 60051, and an
        // IllegalStateException gives -1.
        return e instanceof IapApiException ? ((IapApiException) e).getStatusCode() : -1;
    }
}
