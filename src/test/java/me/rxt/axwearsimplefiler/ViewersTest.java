/*
 * Tests the file viewers by writing a file into downloads and starting an ACTION_VIEW intent for
 * it with a chosen MIME type. Text and image viewers must show the content, and the image must
 * move with a drag. A JPEG carrying an XMP segment must be passed on to the sphere viewer, and the
 * PDF viewer must render one page per page of the file. view() and picture() are also used by
 * SphereViewerTest.
 */
package me.rxt.axwearsimplefiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import me.rxt.sphere.SphereViewerActivity;
import me.rxt.touchimage.TouchImageView;
import me.rxt.viewer.PdfViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    static Intent view(File file, String type) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
    }

    static byte[] picture(int width, int height, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new ARGB_8888 bitmap has all pixels zero. The quality of 90 matters for JPEG only,
        // because PNG is lossless and ignores it.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    @Test
    public void textViewerShowsEachLineOnItsOwnLine() throws Exception {
        File file = Host.write(Host.downloads(), "notes.txt", "first\nsecond".getBytes());
        Activity viewer = Host.start(view(file, "text/plain"));
        TextView text = viewer.findViewById(R.id.textView);
        // trim() drops any surrounding whitespace the view holds, but the newline between the two
        // lines must stay.
        assertEquals("first\nsecond", text.getText().toString().trim());
    }

    @Test
    public void imageViewerShowsPictureAndDragMovesIt() throws Exception {
        File file = Host.write(Host.downloads(), "p.png", picture(40, 20, Bitmap.CompressFormat.PNG));
        Activity viewer = Host.start(view(file, "image/png"));
        Host.idle();
        TouchImageView image = viewer.findViewById(R.id.image);
        // The shown bitmap keeps the file's 40 by 20 size.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(20, shown.getHeight());

        float[] before = new float[9];
        image.getImageMatrix().getValues(before);
        long now = SystemClock.uptimeMillis();
        // A drag from (50, 50) to (80, 90) must move the image matrix's translation by 30 in x and
        // 40 in y.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 80, 90, 0));
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 40, after[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void jpegWithXmpGoesToSphereViewer() throws Exception {
        byte[] jpeg = picture(40, 20, Bitmap.CompressFormat.JPEG);
        byte[] xmp = "http://ns.adobe.com/xap/1.0/\0<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"/>".getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two bytes are the JPEG start-of-image marker, and the new segment must follow
        // them directly.
        out.write(jpeg, 0, 2);
        // An APP1 marker (FF E1) comes next, then a big-endian two-byte length that counts its own
        // two bytes, hence xmp.length + 2.
        out.write(new byte[] {(byte) 0xFF, (byte) 0xE1, (byte) ((xmp.length + 2) >> 8), (byte) (xmp.length + 2)});
        out.write(xmp);
        out.write(jpeg, 2, jpeg.length - 2);
        File file = Host.write(Host.downloads(), "pano.jpg", out.toByteArray());

        Activity viewer = Host.start(view(file, "image/jpeg"));

        // The image viewer finishes and starts the sphere viewer with the panorama MIME type
        // instead of showing the image.
        assertTrue(viewer.isFinishing());
        Activity next = Host.startNext(viewer);
        assertTrue(next instanceof SphereViewerActivity);
        assertEquals("application/vnd.google.panorama360+jpg", next.getIntent().getType());
    }

    @Test
    public void pdfViewerShowsEachRenderedPage() throws Exception {
        File file = new File(Host.downloads(), "two-pages.pdf");
        try (java.io.InputStream in = getClass().getResourceAsStream("/two-pages.pdf")) {
            java.nio.file.Files.copy(in, file.toPath());
        }
        Activity viewer = Host.start(view(file, "application/pdf"));
        Host.idle();
        RecyclerView pages = viewer.findViewById(R.id.recyclerView);
        assertEquals(2, pages.getAdapter().getItemCount());
        // Only rows attached by layout are checked, which is why a nonzero child count is asserted
        // after the loop.
        for (int i = 0; i < pages.getChildCount(); i++) {
            Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(i)).getDrawable()).getBitmap();
            int[] pixels = new int[page.getWidth() * page.getHeight()];
            page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
            // white paper with dark text
            assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p == Color.WHITE));
            // A red channel below 0x40 (64) marks a dark pixel.
            assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> Color.red(p) < 0x40));
        }
        assertNotEquals(0, pages.getChildCount());

        // The same PDF with a non-PDF type, sent straight to PdfViewerActivity, must give a list
        // with no pages.
        Intent other = view(file, "application/octet-stream").setClass(viewer, PdfViewerActivity.class);
        RecyclerView none = Host.start(other).findViewById(R.id.recyclerView);
        assertEquals(0, none.getAdapter().getItemCount());
    }
}
