/*
 * Drives ListenerService with data events built on the Wearable test classes. It checks what the
 * service writes to Downloads, what it sends back and which data items it leaves. One test sends
 * the same name three times, one feeds a stream that arrives in two parts to the private save
 * method, and one sends items the service must ignore. awaitMessage polls the sent messages, since
 * a reply is checked only once it shows up.
 */
package me.rxt.axwearsimplefiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ListenerServiceTest {
    /**
     * The path of the data items the service takes, built from the app's package name.
     */
    private static final String PATH = "/me.rxt.axwearsimplefiler/to_mobile";

    private static DataEventBuffer events(DataEvent... events) {
        return new DataEventBuffer(Arrays.asList(events));
    }

    private static MessageApi.Message awaitMessage(int count) throws InterruptedException {
        // Polls up to five seconds until more than count messages are sent. If none comes, the
        // test fails on the last earlier message, or on an IndexOutOfBoundsException when the list
        // is empty.
        for (int i = 0; i < 500 && Wearable.MessageApi.getSentMessages().size() <= count; i++) {
            Thread.sleep(10);
        }
        List<MessageApi.Message> sent = Wearable.MessageApi.getSentMessages();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void receivedFileIsSavedUnderFreeNameAndAcknowledged() throws Exception {
        ListenerService service = Robolectric.setupService(ListenerService.class);
        File downloads = Host.downloads();
        // Each round sends a.txt again while the earlier copies exist, so it lands under the next
        // free name, and its content is that expected name.
        for (String saved : new String[] {"a.txt", "a_1.txt", "a_2.txt"}) {
            int sent = Wearable.MessageApi.getSentMessages().size();
            DataItem item = Wearable.DataApi.putDataItem("node-1", PATH, Map.of("file:a.txt", saved.getBytes()));
            service.onDataChanged(events(new DataEvent(DataEvent.TYPE_CHANGED, item)));

            assertArrayEquals(saved.getBytes(), Files.readAllBytes(new File(downloads, saved).toPath()));
            // Once saved, the item is removed from the data layer.
            assertFalse(Wearable.DataApi.getDataItems().contains(item));
            MessageApi.Message reply = awaitMessage(sent);
            assertEquals("node-1", reply.nodeId);
            assertEquals("/SEND_FILE_RECEIVED", reply.path);
            // The reply body is the OK text, a newline and the saved name, sent back to the node
            // that sent the file.
            assertEquals(service.getString(R.string.OK_FILE_RECEIVED) + "\n" + saved, new String(reply.data));
        }

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The first action of the first notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.actions[0].actionIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void assetWhoseReadsComeShortBeforeItsEndIsSavedWhole() throws Exception {
        ListenerService service = Robolectric.setupService(ListenerService.class);
        byte[] first = new byte[1000];
        byte[] second = new byte[1500];
        Arrays.fill(second, (byte) 7);
        // like a pipe, the stream gives only what has come so far: 1000 bytes, then the rest
        InputStream asset = new SequenceInputStream(new ByteArrayInputStream(first), new ByteArrayInputStream(second));
        // Called by reflection with a null listener, so only the saving is checked.
        ReflectionHelpers.callInstanceMethod(service, "saveReceivedAssetFile",
                ClassParameter.from(InputStream.class, asset), ClassParameter.from(String.class, "big.bin"),
                ClassParameter.from(ListenerService.OnReceivedAssetFileSavedListener.class, null));

        byte[] saved = Files.readAllBytes(new File(Host.downloads(), "big.bin").toPath());
        assertEquals(2500, saved.length);
        // 2500 is 1000 + 1500, and a last byte of 7 shows the second part was written.
        assertEquals(7, saved[2499]);
    }

    @Test
    public void otherPathsDeletionsAndNamesLeadingOutSaveNothing() throws Exception {
        ListenerService service = Robolectric.setupService(ListenerService.class);
        File downloads = Host.downloads();
        DataItem other = Wearable.DataApi.putDataItem("node-2", "/other", Map.of("file:b.txt", new byte[1]));
        DataItem deleted = Wearable.DataApi.putDataItem("node-2", PATH, Map.of("file:c.txt", new byte[1]));
        DataItem escaping = Wearable.DataApi.putDataItem("node-3", PATH, Map.of("file:../x.txt", new byte[1]));

        service.onDataChanged(events(new DataEvent(DataEvent.TYPE_CHANGED, other),
                new DataEvent(DataEvent.TYPE_DELETED, deleted),
                new DataEvent(DataEvent.TYPE_CHANGED, escaping)));

        // None of the three is saved: one has a path other than PATH, one is a deletion, and one
        // has a name leading out of the folder.
        assertEquals(0, downloads.list().length);
        // This is where ../x.txt would land, one folder above Downloads.
        assertFalse(new File(downloads.getParentFile(), "x.txt").exists());
        // The refused item stays in the data layer, unlike a saved one.
        assertTrue(Wearable.DataApi.getDataItems().contains(escaping));
    }
}
