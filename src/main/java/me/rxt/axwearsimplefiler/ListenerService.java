/*
 * Receives files sent from a Wear device as data-item assets and saves them into the public
 * Downloads folder. onDataChanged picks the changed items whose path is "/<package
 * name>/to_mobile". onAssetFileReceived saves each attached asset through
 * saveReceivedDataItemAssetToFile and saveReceivedAssetFile, picking a free file name when needed.
 * Only after a file is fully written does the callback delete the data item, send a reply message
 * to the sending node and show a toast and notification. One GoogleApiClient, built and connected
 * in onCreate and released in onDestroy, is shared by the save, delete and send steps.
 */
package me.rxt.axwearsimplefiler;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.rxt.common.axwearsimplefiler.Constants;

public class ListenerService extends WearableListenerService {

    static final String TAG = ListenerService.class.getSimpleName();


    /**
     * Shared Wearable API client; it is null after onDestroy, so the save, delete and send paths
     * depend on onCreate having run first.
     */
    GoogleApiClient mGoogleApiClient;



    @Override
    public void onCreate() {
        super.onCreate();
        LOGD(TAG, "*** onCreate ***");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        // connect() returns before the connection is made; the save path later calls
        // blockingConnect to wait for it.
        mGoogleApiClient.connect();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LOGD(TAG, "*** onDestroy ***");

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataevents) {

        LOGD(TAG, "*** onDataChanged - enter");

        // Copies the events so they stay usable after the buffer is closed on the next line.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataevents);

        dataevents.close();

        for (DataEvent event : events) {
            LOGD(TAG, "dataEvent: " + event.toString());
            final int eventType = event.getType();
            final DataItem item = event.getDataItem();
            final String dataEventPath = item.getUri().getPath();

            if (eventType == DataEvent.TYPE_CHANGED) {
                LOGD(TAG, "*** * DataEvent.TYPE_CHANGED ***");
                final String package_name = getPackageName();
                // For a package name p this is "/p/to_mobile"; items on any other path are
                // ignored.
                final String ASSET_PATH = "/" + package_name + "/to_mobile";
                if (ASSET_PATH.equals(dataEventPath)) {
                    onAssetFileReceived(item);
                }
            }
            else {
                LOGD(TAG, "*** * DataEvent.TYPE_DELETED ***");
                LOGD(TAG, "dataEventPath = " + dataEventPath);
            }
        }

        LOGD(TAG, "*** onDataChanged - bye");
    }

    /**
     * Saves every asset in the item's asset map, one at a time. An exception on one asset is
     * printed and the loop goes on with the next; an exception outside the loop ends it.
     */
    void onAssetFileReceived(final DataItem item) {
        LOGD(TAG, "*** ** onAssetFileReceived - enter");
        try {
            // The host part of a Wearable data item URI is the node that wrote the item, so the
            // reply goes back to that device.
            final String nodeId = item.getUri().getHost();
            final Map<String, DataItemAsset> assetMap = item.getAssets();
            for (String key : assetMap.keySet()) {
                LOGD(TAG, "* assetMap.key=" + key);
                final DataItemAsset dAsset = assetMap.get(key);
                final String dataItemKey = dAsset.getDataItemKey();
                final String id = dAsset.getId();

                LOGD(TAG, String.format("- dataItemKey=%s, id=%s", dataItemKey, id));
                // Keeps the text after the last ':'; a key without ':' is used whole.
                int display_name_index = dataItemKey.lastIndexOf(':');
                String display_name = dataItemKey;
                if (display_name_index >= 0) {
                    display_name = dataItemKey.substring(display_name_index + 1);
                }
                LOGD(TAG, "display_name = " + display_name);

                try {
                    // The listener runs synchronously inside saveReceivedAssetFile, and only after
                    // a successful write. Its parameter shadows the outer display_name and holds
                    // the name actually written, e.g. "a_1.txt" when "a.txt" already existed. The
                    // reply and the notification therefore show the saved name, and the delete
                    // removes the whole data item at its URI.
                    saveReceivedDataItemAssetToFile(dAsset, display_name, new OnReceivedAssetFileSavedListener() {
                        @Override
                        public void onReceivedAssetFileSaved(final String display_name) {
                            LOGD(TAG, "(onReceivedAssetFileSaved) - enter : " + display_name);
                            try {
                                deleteReceivedDataItems(item.getUri());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            sendFileReceivedMessageToWear(nodeId, getString(R.string.OK_FILE_RECEIVED) + "\n" + display_name);
                            showNotificationForViewer(display_name);
                            LOGD(TAG, "(onReceivedAssetFileSaved) - bye : " + display_name);
                        }
                    });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        LOGD(TAG, "*** ** onAssetFileReceived - bye");
    }

    /**
     * The payload is the message string's bytes in the platform default charset, sent on
     * Constants.MESSAGE_PATH_SEND_FILE_RECEIVED.
     */
    void sendFileReceivedMessageToWear(final String nodeId, final String message) {
        LOGD(TAG, "*** sendFileReceived ; nodeId = " + nodeId);
        try {
            // await() blocks, so the send runs on its own thread; a failed status is not acted on.
            // The client is taken now, as onDestroy may null the field before the thread runs.
            final GoogleApiClient client = mGoogleApiClient;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Wearable.MessageApi.sendMessage(client, nodeId, Constants.MESSAGE_PATH_SEND_FILE_RECEIVED, message.getBytes()).await();
                }
            });
            t.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a short toast and posts a notification that names the saved file. The notification
     * opens MainActivity from its content action.
     */
    private void showNotificationForViewer(final String display_name) {
        Toast.makeText(getApplicationContext(), String.format(
                getString(R.string.MESSAGE_FILE_RECEIVED) + "\n%s", display_name),Toast.LENGTH_SHORT).show();
        // The low 32 bits of the millisecond clock plus NOTIFICATION_ID, with int arithmetic
        // wrapping on overflow, so each notification normally gets its own id.
        int notificationId = (int) (new Date().getTime()) + Constants.NOTIFICATION_ID;

        String title = getString(R.string.app_name);
        String content = getString(R.string.MESSAGE_FILE_RECEIVED);
        String subText = display_name;

        // Build intent for notification content
        Intent viewIntent = new Intent(this, MainActivity.class);
        viewIntent.setAction(Intent.ACTION_MAIN);
        PendingIntent viewPendingIntent =
                PendingIntent.getActivity(this, 0, viewIntent, 0);

        // Create the action
        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(R.mipmap.ic_open,
                        getString(R.string.app_name), viewPendingIntent)
                        .build();

        // Create the notification
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_watch_folder)
                        .setVibrate(new long[]{0, 100, 50, 50, 0})
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSubText(subText)
                        .addAction(action)
                        .setDefaults(0)
                        .setAutoCancel(true)
                        .setLocalOnly(true);

        Notification notification = builder.build();

        NotificationManagerCompat notificationManagerCompat =
                NotificationManagerCompat.from(this);

        // NotificationId is a unique int for each notification
        notificationManagerCompat.notify(notificationId, notification);
    }

    interface OnReceivedAssetFileSavedListener {
        void onReceivedAssetFileSaved(String file_name);
    }

    /**
     * Gets a stream for the asset and passes it to saveReceivedAssetFile, then closes the stream.
     * A failed connection or an unknown asset only logs, so the listener is not called. In that
     * case the data item is kept and no reply is sent.
     */
    void saveReceivedDataItemAssetToFile(DataItemAsset dataItemAsset,
                                         final String display_name,
                                         OnReceivedAssetFileSavedListener listener) {

        LOGD(TAG, "*** *** saveReceivedDataItemAssetToFile - enter");
        LOGD(TAG, "; displayName=" + display_name);

        try {
            // Blocks the calling thread for up to DEFAULT_TIMEOUT_MS while waiting for the
            // connection started in onCreate.
            final ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(Constants.DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);

            if (!connectionResult.isSuccess()) {
                Log.e(TAG, "Failed to blockingConnect.");
            }
            else {

                // await() also blocks until the Data API returns a file descriptor for the asset.
                final DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(mGoogleApiClient, dataItemAsset).await();

                InputStream assetInputStream = result.getInputStream();
                if (assetInputStream == null) {
                    Log.e(TAG, "Requested an unknown Asset.");
                }
                else{
                    try {
                        saveReceivedAssetFile(assetInputStream, display_name, listener);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    finally {
                        if (assetInputStream != null) {
                            try {
                                assetInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        LOGD(TAG, "*** *** saveReceivedDataItemAssetToFile - bye");
    }

    OnReceivedAssetFileSavedListener mOnReceivedAssetFileSavedListener;

    /**
     * Copies the stream into Downloads/<file_name>, renaming it if that name is taken. It notifies
     * the listener with the final name only after the output file has been closed.
     */
    private void saveReceivedAssetFile(final InputStream assetInputStream, final String file_name, OnReceivedAssetFileSavedListener listener) {
        mOnReceivedAssetFileSavedListener = listener;
        LOGD(TAG, "*** **** saveReceivedAssetFile - enter");
        File downloadFile = null;
        final File downloadFolder = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloadFile = new File(downloadFolder, file_name);
        // A name such as "../x" resolves to a path outside Downloads. Such a name is rejected
        // here, so nothing is written and the listener is not called.
        if (!isInsideFolder(downloadFolder, downloadFile)) {
            Log.e(TAG, "File name points outside the download folder: " + file_name);
            return;
        }
        if(!downloadFile.exists()){
            LOGD(TAG, "It is new file!");
        }  else {
            LOGD(TAG, "This file name already exists!");
            downloadFile = addIncrementalNumberToFileExistBefore(downloadFile);
        }

        LOGD(TAG, ": Renamed downloadFile = " + downloadFile);

        FileOutputStream foutput = null;
        try {
            foutput = new FileOutputStream(downloadFile);

            byte[] buffer = new byte[1024];
            BufferedInputStream stream = new BufferedInputStream(assetInputStream);
            int bytes;
            // a read may be partial before the end of the stream; only -1 ends it
            while ((bytes = stream.read(buffer)) != -1) {
                foutput.write(buffer, 0, bytes);
            }

            // Closing here flushes the data before the listener runs. Setting the field to null
            // stops the finally block from closing it a second time.
            foutput.close(); // close: - write buffer
            foutput = null;

            if (listener != null) {
                String save_as = downloadFile.getName();
                listener.onReceivedAssetFileSaved(save_as);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (foutput != null) {
                try {
                    foutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LOGD(TAG, "*** **** saveReceivedAssetFile - done");
    }

    /**
     * Compares canonical paths, which resolves ".." and links. The separator is appended so that a
     * sibling such as "/x/Download2/f" does not pass as inside "/x/Download". The name "."
     * resolves to the folder itself and fails, because the folder's own path lacks the trailing
     * separator. An IOException counts as outside.
     */
    private static boolean isInsideFolder(final File folder, final File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a file in the same folder whose name does not exist yet. A name with no '_' after
     * its first character gets "_1" before its extension, e.g. "report.txt" becomes
     * "report_1.txt". A name with '_' goes to the regex branch, which then loops until the name is
     * free. Before this runs, saveReceivedAssetFile has already checked that the name stays inside
     * Downloads.
     */
    public File addIncrementalNumberToFileExistBefore(File file) {
        while(file.exists()){
            LOGD(TAG, "exist download file:" + file.getPath());
            // Only the file name is looked at; the folder stays.
            String fileName = file.getName();
            int last_ = fileName.lastIndexOf('_');
            if (last_ > 0) {
                // The lazy first group stops at the first run of digits that is followed by the
                // extension, which starts at the first '.'. So "report_1.txt" becomes
                // "report_2.txt", and "my_file.txt" (no digits) becomes "my_file1.txt". In
                // "a_b.tar.gz" the extension is taken as ".tar.gz".
                Pattern pattern=Pattern.compile("(.*?)(\\d+)?(\\..*)?");
                do {
                    Matcher matcher=pattern.matcher(fileName);
                    if (matcher.matches()){
                        int suffix = matcher.group(2)==null ? 1 : Integer.parseInt(matcher.group(2))+1;
                        String ext = matcher.group(3)==null ? "" : matcher.group(3);
                        fileName = matcher.group(1)+suffix+ext;
                    }
                }
                while (new File(file.getParent(), fileName).exists());

                file = new File(file.getParent(), fileName);
                break;
            }
            else {
                String name = file.getName();
                String ext = null;
                int last = name.lastIndexOf('.');
                // A dot at index 0 does not count as an extension, so ".cfg" becomes ".cfg_1".
                if (last > 0) {
                    ext = name.substring(last);
                    name = name.substring(0, last);
                }

                name = name + "_1";
                if (ext != null) {
                    name = name + ext;
                }
                String path = file.getParent();
                file = new File(path, name);
                LOGD(TAG, "rename to:" + file.getPath());
            }
        }
        return file;
    }

    /**
     * Deletes the data item asynchronously; the callback only logs and does not check the result
     * status.
     */
    void deleteReceivedDataItems(final Uri uri) {
        LOGD(TAG, "*** deleteReceivedDataItems : Uri=" + uri);
        try {
            PendingResult<DataApi.DeleteDataItemsResult> pendingResult = Wearable.DataApi.deleteDataItems(mGoogleApiClient, uri);
            pendingResult.setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                @Override
                public void onResult(DataApi.DeleteDataItemsResult deleteDataItemsResult) {
                    LOGD(TAG, "Delete received data item done.");
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //*********************************************************
    //** LOGGING
    //*********************************************************

    // Debug output is currently disabled; only the loggable check remains.
    public static void LOGD(final String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
        }
    }
}
