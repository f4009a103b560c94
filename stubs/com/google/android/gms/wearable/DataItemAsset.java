/*
 * Stand-in for Google Play services' DataItemAsset (Play services are the host and are not served
 * here): an asset of a data item, by its key in the item and its id in the data layer.
 */
package com.google.android.gms.wearable;

public class DataItemAsset {
    private final String mDataItemKey;
    private final String mId;

    DataItemAsset(String dataItemKey, String id) {
        mDataItemKey = dataItemKey;
        mId = id;
    }

    public String getDataItemKey() {
        return mDataItemKey;
    }

    public String getId() {
        return mId;
    }
}
