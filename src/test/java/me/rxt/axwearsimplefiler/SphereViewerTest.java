/*
 * Tests SphereViewerActivity by writing a blank JPEG of a chosen size into downloads and opening
 * it with the 360 panorama MIME type. The renderer helper takes the private mRenderer and calls it
 * the way a GL surface would, through a GL10 proxy that ignores every call. drawFrame then returns
 * a copy of GLES.pMatrix, the projection the renderer set. With these helpers the tests check
 * which renderer each aspect ratio gets, the mesh sizes, the projection, loading from a content
 * URI, sensor mode and the long-press dismiss overlay.
 */
package me.rxt.axwearsimplefiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.support.wearable.view.DismissOverlayView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import me.rxt.sphere.GLES;
import me.rxt.sphere.GLRendererBase;
import me.rxt.sphere.PanoRenderer;
import me.rxt.sphere.SphereRenderer;
import me.rxt.sphere.SphereViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SphereViewerTest {
    /**
     * Each GL10 call the renderer makes is answered with null, so its matrix and buffer code runs
     * without a GL context.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

    private static SphereViewerActivity open(int width, int height) throws Exception {
        // The file is named by its size, for example 200x100.jpg, so each size gets its own file.
        File file = Host.write(Host.downloads(), width + "x" + height + ".jpg",
                ViewersTest.picture(width, height, Bitmap.CompressFormat.JPEG));
        return (SphereViewerActivity) Host.start(ViewersTest.view(file, "application/vnd.google.panorama360+jpg"));
    }

    // the renderer's callbacks, as GLSurfaceView calls them: the surface once, then frames
    private static GLRendererBase renderer(SphereViewerActivity viewer) {
        GLRendererBase renderer = ReflectionHelpers.getField(viewer, "mRenderer");
        // The 200 by 100 surface gives an aspect of 2, which is the 2f used when the expected
        // projection is built below.
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, 200, 100);
        return renderer;
    }

    private static float[] drawFrame(GLRendererBase renderer) {
        renderer.onDrawFrame(GL);
        // GLES.pMatrix is a static array shared by all renderers and frames, so a copy keeps each
        // returned projection fixed for later comparison.
        return GLES.pMatrix.clone();
    }

    private static void touch(SphereViewerActivity viewer, long time, int action) {
        // Down time and event time are the same, and every touch lands at (100, 100) with no meta
        // state.
        viewer.onTouchEvent(MotionEvent.obtain(time, time, action, 100, 100, 0));
    }

    @Test
    public void rendererFollowsAspectAndProjectsWithItsCameraAngle() throws Exception {
        // A 2:1 image must give a SphereRenderer and a 4:1 image a PanoRenderer.
        GLRendererBase sphere = renderer(open(200, 100));
        GLRendererBase pano = renderer(open(400, 100));
        assertTrue(sphere instanceof SphereRenderer);
        assertTrue(pano instanceof PanoRenderer);
        // Both buffers hold the same count, 864, with three values per entry for positions and two
        // for texture coordinates.
        assertEquals(864 * 3, sphere.makeVertexBuffer().limit());
        assertEquals(864 * 2, sphere.makeUvBuffer().limit());

        for (GLRendererBase renderer : new GLRendererBase[] {sphere, pano}) {
            float[] projection = new float[16];
            // The expected matrix uses the renderer's own vertical angle, aspect 2, near 0.1 and
            // far 100, and each drawn frame must match it within 1e-5.
            Matrix.perspectiveM(projection, 0, renderer.getCameraYdegree(), 2f, 0.1f, 100f);
            assertArrayEquals(projection, drawFrame(renderer), 1e-5f);
        }
        // 67.5 degrees is the vertical angle expected for the 400 by 100 panorama.
        assertEquals(67.5f, pano.getCameraYdegree(), 1e-5f);

        // a 9:2 panorama: six steps of 40/6 degrees add up to just under 40, and no seventh band comes
        GLRendererBase wide = renderer(open(900, 200));
        // The count stays at 864, the same as for the 2:1 sphere, so the wide image gets no extra
        // band.
        assertEquals(864 * 3, wide.makeVertexBuffer().limit());
        assertEquals(864 * 2, wide.makeUvBuffer().limit());
    }

    @Test
    public void contentUriIsCopiedAndLoadedAndItsCursorClosed() throws Exception {
        Uri uri = Uri.parse("content://files/pano");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The viewer must read the picture through the resolver. The picture is 400 by 100 (4:1),
        // so a PanoRenderer is expected.
        shadowOf(resolver).registerInputStream(uri,
                new ByteArrayInputStream(ViewersTest.picture(400, 100, Bitmap.CompressFormat.JPEG)));
        boolean[] closed = {false};
        // This cursor answers "pano.jpg" for any column, and its close() sets the flag checked at
        // the end.
        shadowOf(resolver).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnCount() { return 1; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return "pano.jpg"; }
            @Override public void close() { closed[0] = true; }
        });

        Activity viewer = Host.start(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.google.panorama360+jpg"));
        assertTrue(ReflectionHelpers.getField(viewer, "mRenderer") instanceof PanoRenderer);
        assertTrue(closed[0]);
    }

    @Test
    public void sensorModeTurnsByOrientationNotByScrolling() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are registered before the viewer opens, so sensor mode has an accelerometer
        // and a magnetometer to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
        SphereViewerActivity viewer = open(200, 100);
        GLRendererBase renderer = renderer(viewer);
        float[] still = drawFrame(renderer);

        long t = SystemClock.uptimeMillis();
        // Two short taps 100 ms apart switch the viewer to sensor mode, which it announces with a
        // "Sensor" toast.
        touch(viewer, t, MotionEvent.ACTION_DOWN);
        touch(viewer, t + 10, MotionEvent.ACTION_UP);
        touch(viewer, t + 100, MotionEvent.ACTION_DOWN);
        touch(viewer, t + 110, MotionEvent.ACTION_UP);
        assertEquals("Sensor", ShadowToast.getTextOfLatestToast());

        // In sensor mode scrolling must leave the projection unchanged.
        renderer.setScroll(50, 50);
        assertArrayEquals(still, drawFrame(renderer), 1e-5f);

        // One reading from each sensor, at timestamps 1 and 2, must change the next frame's
        // matrix.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {1f, 2f, 9f}).setTimestamp(1).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[] {20f, 5f, -30f}).setTimestamp(2).build());
        assertFalse(java.util.Arrays.equals(still, drawFrame(renderer)));
    }

    @Test
    public void longPressShowsDismissOverlayWhoseTapFinishes() throws Exception {
        SphereViewerActivity viewer = open(200, 100);
        DismissOverlayView overlay = viewer.findViewById(R.id.dismiss_overlay);
        overlay.performClick(); // hides the intro shown at the first start

        // A down with no up, followed by one second of main-looper time, passes the long-press
        // timeout and should bring up the overlay.
        touch(viewer, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        ((ViewGroup) overlay).getChildAt(1).performClick();
        // Tapping the overlay's close control must finish the viewer.
        assertTrue(viewer.isFinishing());
    }
}
