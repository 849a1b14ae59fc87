// Stand-in for Huawei's HMS Core IAP SDK, which Maven Central does not serve: only what this
// library calls, over the in-memory store in com.huawei.hms.iap.IapStore.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hms.iap.IapStore;
import com.huawei.hms.iap.entity.OrderStatusCode;

/** The status of a purchase intent; its resolution is the payment screen for one product. */
public class Status {
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final String EXTRA_ERR_MSG = "errMsg";

    private final int statusCode;
    private final String productId;
    private final int priceType;

    public Status(int statusCode, String productId, int priceType) {
        this.statusCode = statusCode;
        this.productId = productId;
        this.priceType = priceType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Stands in for the payment screen: starts, for result, an Intent that carries its outcome.
     * Unpaid unless a test has set IapStore.paying; paid, the new purchase is recorded as owned.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Unlike the real call, which only opens the payment screen, this decides the outcome and
        // records the purchase at once.
        Intent outcome = new Intent();
        if (IapStore.paying) {
            outcome.putExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_SUCCESS);
            outcome.putExtra(EXTRA_PURCHASE_DATA, IapStore.recordPurchase(productId, priceType));
        } else {
            outcome.putExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL);
            outcome.putExtra(EXTRA_ERR_MSG, "purchase cancelled");
        }
        activity.startActivityForResult(outcome, requestCode);
    }
}
