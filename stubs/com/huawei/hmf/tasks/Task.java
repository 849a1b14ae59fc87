// Stand-in for Huawei's HMS Core IAP SDK, which Maven Central does not serve: only what this
// library calls, over the in-memory store in com.huawei.hms.iap.IapStore.
package com.huawei.hmf.tasks;

/** A task that is already complete, with a result or an exception. */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
