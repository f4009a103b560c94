/*
 * Stand-in for Google Play services' Status (Play services are the host and are not served here):
 * the status code of a call's result.
 */
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }
}
