/*
 * Stand-in for Google Play services' ConnectionResult (Play services are the host and are not
 * served here): the outcome of connecting a GoogleApiClient.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }
}
