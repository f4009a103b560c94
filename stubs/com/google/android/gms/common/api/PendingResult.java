/*
 * Stand-in for Google Play services' PendingResult (Play services are the host and are not served
 * here). The in-process data layer answers at once, so the result is already there.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}
