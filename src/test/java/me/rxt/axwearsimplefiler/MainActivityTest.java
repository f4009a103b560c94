/*
 * Launches MainActivity through Host over files written to Downloads and checks the list by name
 * and icon. It then taps into a folder, back up, and onto a file, whose view intent it checks. A
 * file type that no activity takes must end in a toast, not a started activity.
 */
package me.rxt.axwearsimplefiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // file name -> icon resource id of each row
    private static Map<String, Integer> rows(WearableFileListView list) {
        // TreeMap keys sort the names, so row order does not matter; only laid-out rows are read,
        // and each icon is identified by the resource it was created from.
        Map<String, Integer> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView icon = row.findViewById(R.id.file_icon);
            rows.put(((TextView) row.findViewById(R.id.file_name)).getText().toString(),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return rows;
    }

    private static View row(WearableFileListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void browsesDownloadsAndOpensFileInViewerOfItsType() throws Exception {
        File downloads = Host.downloads();
        File folder = new File(downloads, "photos");
        folder.mkdirs();
        Host.write(folder, "b.png", new byte[1]);
        Host.write(downloads, "a.txt", "x".getBytes());
        Host.write(downloads, "c.pdf", new byte[1]);
        Host.write(downloads, "d.bin", new byte[1]);

        Activity main = Host.launch();
        Host.idle();
        WearableFileListView list = main.findViewById(R.id.file_list);
        Map<String, Integer> expected = new TreeMap<>();
        expected.put("photos", R.drawable.ic_folder);
        expected.put("a.txt", R.mipmap.ic_text);
        expected.put("c.pdf", R.mipmap.ic_pdf);
        expected.put("d.bin", R.drawable.ic_file);
        // A folder, a text file, a PDF and an unknown .bin type each get their own icon; b.png
        // stays in photos and shows only after the tap below.
        assertEquals(expected, rows(list));

        Host.tapCenter(row(list, "photos"));
        assertEquals(Map.of("b.png", R.mipmap.ic_image), rows(list));

        // A tap 2 px below the list's top edge is expected to go up a folder, back to Downloads;
        // only the names are compared.
        Host.tap(list, list.getWidth() / 2f, 2);
        assertEquals(expected.keySet(), rows(list).keySet());

        Host.tapCenter(row(list, "c.pdf"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent carries a file: URI of the absolute path, with the type set apart from it.
        assertEquals(Uri.fromFile(new File(downloads, "c.pdf")), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void fileThatNoViewerTakesGivesToast() throws Exception {
        Host.write(Host.downloads(), "d.bin", new byte[1]);
        Activity main = Host.launch();
        Host.idle();
        WearableFileListView list = main.findViewById(R.id.file_list);

        Host.tapCenter(row(list, "d.bin"));

        // Launch made starts that nothing resolves throw, so this tap must end in a toast and not
        // in a recorded start.
        assertNull(shadowOf(main).getNextStartedActivity());
        // the host's ActivityNotFoundException message
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
