/*
 * Stand-in for Google Play services' Result (Play services are the host and are not served here):
 * what a PendingResult gives.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
