/*
 * Stand-in for Google Play services' DataItem (Play services are the host and are not served
 * here): its URI is wear://<node id of the sender><path>, and it holds assets by key.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.Map;

public class DataItem {
    private final Uri mUri;
    private final Map<String, DataItemAsset> mAssets;

    DataItem(Uri uri, Map<String, DataItemAsset> assets) {
        mUri = uri;
        mAssets = assets;
    }

    public Uri getUri() {
        return mUri;
    }

    public Map<String, DataItemAsset> getAssets() {
        return mAssets;
    }
}
