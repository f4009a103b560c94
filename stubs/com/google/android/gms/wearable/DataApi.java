/*
 * Stand-in for Google Play services' DataApi (Play services and the paired device are the host and
 * are not served here): an in-process data layer. The paired device's side puts items with
 * putDataItem() and reads what is left with getDataItems(); the app reads assets and deletes items.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataApi {
    static final int ASSET_UNAVAILABLE = 4005;

    public interface GetFdForAssetResult extends Result {
        InputStream getInputStream();
    }

    public interface DeleteDataItemsResult extends Result {
    }

    private final List<DataItem> mDataItems = new ArrayList<DataItem>();
    private final Map<String, byte[]> mAssetData = new HashMap<String, byte[]>();
    private int mLastAssetId = 0;

    /**
     * Puts a data item from the node nodeId, replacing the one with the same URI.
     */
    public synchronized DataItem putDataItem(String nodeId, String path, Map<String, byte[]> assets) {
        Map<String, DataItemAsset> itemAssets = new LinkedHashMap<String, DataItemAsset>();
        for (Map.Entry<String, byte[]> asset : assets.entrySet()) {
            String id = String.valueOf(++mLastAssetId);
            mAssetData.put(id, asset.getValue());
            itemAssets.put(asset.getKey(), new DataItemAsset(asset.getKey(), id));
        }
        Uri uri = new Uri.Builder().scheme("wear").authority(nodeId).path(path).build();
        removeDataItems(uri);
        DataItem item = new DataItem(uri, itemAssets);
        mDataItems.add(item);
        return item;
    }

    public synchronized List<DataItem> getDataItems() {
        return new ArrayList<DataItem>(mDataItems);
    }

    public synchronized PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client,
                                                                       DataItemAsset asset) {
        final byte[] data = mAssetData.get(asset.getId());
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult() {
            @Override
            public InputStream getInputStream() {
                return (data == null) ? null : new ByteArrayInputStream(data);
            }

            @Override
            public Status getStatus() {
                return new Status((data == null) ? ASSET_UNAVAILABLE : Status.SUCCESS);
            }
        });
    }

    /**
     * Deletes the items on the URI's path; a URI without a host matches the items of every node.
     */
    public synchronized PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client,
                                                                           Uri uri) {
        removeDataItems(uri);
        return new PendingResult<DeleteDataItemsResult>(new DeleteDataItemsResult() {
            @Override
            public Status getStatus() {
                return new Status(Status.SUCCESS);
            }
        });
    }

    private void removeDataItems(Uri uri) {
        for (Iterator<DataItem> it = mDataItems.iterator(); it.hasNext(); ) {
            DataItem item = it.next();
            Uri itemUri = item.getUri();
            if (itemUri.getPath().equals(uri.getPath())
                    && (uri.getHost() == null || uri.getHost().equals(itemUri.getHost()))) {
                it.remove();
            }
        }
    }
}
