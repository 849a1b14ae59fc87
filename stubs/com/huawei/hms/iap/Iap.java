// Stand-in for Huawei's HMS Core IAP SDK, which Maven Central does not serve: only what this
// library calls, over the in-memory store in com.huawei.hms.iap.IapStore.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    /**
     * The activity is ignored here.
     */
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
