/*
 * Stand-in for Google Play services' WearableListenerService (Play services are the host and are
 * not served here): the host binds it and calls onDataChanged with the data layer's events.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
