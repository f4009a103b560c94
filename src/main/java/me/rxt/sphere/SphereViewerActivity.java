/*
 * Image viewer that loads a bitmap from the launching intent and shows it through an OpenGL ES 2.0
 * renderer, PanoRenderer for images more than twice as wide as tall and SphereRenderer otherwise.
 * Touch gestures reach the renderer through a GestureDetector, and onResume and onPause pass on to
 * the GL surface and the orientation sensor manager. If loading fails, the activity finishes in
 * onCreate before any view or renderer is set up.
 */
package me.rxt.sphere;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.wearable.view.DismissOverlayView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import me.rxt.axwearsimplefiler.R;
import me.rxt.viewer.ViewerBaseActivity;
import me.rxt.xmp.BitmapLoader;

public class SphereViewerActivity extends ViewerBaseActivity {
    private static final String TAG = SphereViewerActivity.class.getSimpleName();

    /**
     * Image width over height, set in onCreate and used only to choose the renderer.
     */
    private float mAspect;
    private Bitmap mBitmap;
    private GLSurfaceView mGLSurfaceView;
    private DismissOverlayView mDismissOverlay;
    private GestureDetector mDetector;
    private GLRendererBase mRenderer;
    private OrientationSensorManager mOrientationSensorManager;

    /**
     * Gives the renderer the loaded bitmap and the sensor manager, and shows its mode changes as a
     * short toast.
     */
    final GLRendererBase.GLRendererInterface mGlRendererInterface = new GLRendererBase.GLRendererInterface() {
        @Override
        public Context getContext() {
            return getApplicationContext();
        }

        @Override
        public Bitmap getBitmap() {
            // Never null here: a viewer whose load failed closes in onCreate, before any renderer.
            return mBitmap;
        }

        @Override
        public OrientationSensorManager getOrientationSensorManager() {
            return mOrientationSensorManager;
        }

        @Override
        public void onModeChanged(final String modeString) {
            Toast.makeText(getApplicationContext(), modeString, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Long press shows the dismiss overlay, double tap switches the renderer between fling and
     * sensor mode, and scroll distances drive the renderer's rotation.
     */
    final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener =
        new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent ev) {
                mDismissOverlay.show();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mRenderer.swapFlingMode();
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mRenderer.setScroll(distanceX, distanceY);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window wind = getWindow();
        wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_sphere_viewer);
        final BitmapLoader bitmapLoader = new BitmapLoader(this, 512, 2048);
        // On any failure, including a null bitmap, the user is told and the viewer closes, as
        // there is nothing to draw.
        try {
            mBitmap = bitmapLoader.loadBitmap(getIntent());
            final int bw = mBitmap.getWidth();
            final int bh = mBitmap.getHeight();
            mAspect = (float)bw / bh;
            Log.d(TAG, String.format("*** Bitmap(%d, %d), aspect=%.2f", bw, bh, mAspect));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.MESSAGE_FILE_NOT_OPENED, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // From here on the code runs only after a good load; on failure these fields stay null,
        // which is why onResume and onPause check them.
        mOrientationSensorManager = new OrientationSensorManager(this);
        mDismissOverlay = (DismissOverlayView) findViewById(R.id.dismiss_overlay);
        mDismissOverlay.setIntroText(R.string.long_press_intro);
        mDismissOverlay.showIntroIfNecessary();

        // A 4000 by 1000 image (4.0) gets PanoRenderer, while 4096 by 2048 (exactly 2.0) or a
        // square image gets SphereRenderer.
        if(mAspect > 2.0f) {
            mRenderer = new PanoRenderer(mGlRendererInterface);
        } else {
            mRenderer = new SphereRenderer(mGlRendererInterface);
        }
        mGLSurfaceView = (GLSurfaceView) findViewById(R.id.surface_view);
        // The ES version must be set before setRenderer, which starts the GL thread with that
        // context.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(mRenderer);
        mDetector = new GestureDetector(this, mSimpleOnGestureListener);
    }

    @Override
    protected String getAppName() {
        return getResources().getString(R.string.app_name_sphere_viewer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches go to the gesture detector first; only events it does not consume fall through
        // to the base activity.
        return mDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    protected void onViewAction(Uri dataUri, String mimeType) {
        Log.d(TAG, "*** dataUri = " + dataUri.toString());
        Log.d(TAG, "*** mimeType = " + mimeType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mGLSurfaceView != null) {
            mGLSurfaceView.onResume();
        }
        if(mOrientationSensorManager != null) {
            mOrientationSensorManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mGLSurfaceView != null) {
            mGLSurfaceView.onPause();
        }
        if(mOrientationSensorManager != null) {
            mOrientationSensorManager.pause();
        }
    }
}
