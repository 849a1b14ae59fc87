// Stand-in for Huawei's HMS Core IAP SDK, which Maven Central does not serve: only what this
// library calls, over the in-memory store in com.huawei.hms.iap.IapStore.
package com.huawei.hms.iap;

public class IapApiException extends Exception {
    private final int statusCode;

    public IapApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
