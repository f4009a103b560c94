/*
 * Stand-in for Google Play services' Wearable (Play services and the paired device are the host and
 * are not served here): one in-process data layer and message channel for this app.
 */
package com.google.android.gms.wearable;

public class Wearable {
    public static final Object API = new Object();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
}
