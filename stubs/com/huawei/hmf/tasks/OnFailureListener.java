// Stand-in for Huawei's HMS Core IAP SDK, which Maven Central does not serve: only what this
// library calls, over the in-memory store in com.huawei.hms.iap.IapStore.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
