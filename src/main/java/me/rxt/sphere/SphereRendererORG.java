/*
 * Draws a bitmap as the texture of a unit sphere seen from its centre with OpenGL ES 2.0, and
 * turns the view by touch scrolling or by device orientation. onSurfaceCreated builds the program
 * through GLES, uploads the bitmap once and builds a vertex buffer and a UV buffer that match one
 * to one. Each onDrawFrame rebuilds the view matrix from three angles and draws every triangle.
 * The angles are shared by onDrawFrame and onOrientationChanged, both synchronized on the
 * renderer, and mIsFlingMode decides which of them writes the angles.
 */
package me.rxt.sphere;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SphereRendererORG implements GLSurfaceView.Renderer, OrientationSensorManager.OrientationListener {
    final static private String TAG = SphereRendererORG.class.getSimpleName();

    private FloatBuffer vertexBuffer;
	private FloatBuffer uvBuffer;
    private int textureId;
    /**
     * Width over height of the surface, set in onSurfaceChanged and used for the perspective on
     * every frame.
     */
    private float aspect;
    private float mAngle = 0.0f;
    /**
     * Angles in degrees: mAngleX turns about the x axis, mAngleZ about the y axis and mAngleY
     * about the z axis, as onDrawFrame applies them.
     */
    private float mAngleX = 0.0f;
    private float mAngleY = 0.0f;
    private float mAngleZ = 0.0f;

    final float CAMERA_R = 1.0f;

    /**
     * Filled by setScroll and decayed by onDrawFrame in fling mode; it is never reset, only shrunk
     * by 10% per frame.
     */
    private float mVelocityX = 0.0f;
    private float mVelocityY = 0.0f;

	private boolean mIsFlingMode = true;

    private final SphereRendererInterface mSphereRendererInterface;

    public interface SphereRendererInterface {
        public Context getContext();
        public Bitmap getBitmap();
	    public OrientationSensorManager getOrientationSensorManager();
        public void onModeChanged(final String modeString);
    }

    /**
     * Registers as orientation listener only when the interface and its sensor manager both exist;
     * otherwise sensor mode never receives values.
     */
    public SphereRendererORG(final SphereRendererInterface sphereRendererInterface) {
        mSphereRendererInterface = sphereRendererInterface;
        if(mSphereRendererInterface != null) {
            final OrientationSensorManager orientationSensorManager = mSphereRendererInterface.getOrientationSensorManager();
            if (orientationSensorManager != null) {
            	orientationSensorManager.setOrientationListener(this);
            }
        }
    }

    /**
     * On the switch back to fling mode, the angles set by the sensor are kept as the starting
     * point, except the twist, which the next fling frame zeroes.
     */
    public void swapFlingMode() {
        mIsFlingMode = !mIsFlingMode;
        if(mSphereRendererInterface != null) {
            mSphereRendererInterface.onModeChanged(mIsFlingMode ? "Fling" : "Sensor");
        }
    }

    /**
     * Distances are added negated, so successive scrolls build up velocity; in sensor mode it
     * keeps building and is applied once fling mode returns.
     */
    public void setScroll(float distanceX, float distanceY) {
        mVelocityX += -distanceX;
        mVelocityY += -distanceY;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        Log.d(TAG, "****** onSurfaceCreated ******");
		GLES.makeProgram();
	    GLES20.glEnableVertexAttribArray(GLES.positionHandle);
	    GLES20.glEnableVertexAttribArray(GLES.uvHandle);
        if(mSphereRendererInterface != null) {
            final Bitmap bitmap = mSphereRendererInterface.getBitmap();
            textureId = makeTexture(bitmap);
	        // texImage2D has copied the pixels into the GL texture, so the Java bitmap is released
	        // right after upload.
	        bitmap.recycle();
        }
	    // Both buffers follow the same band, slice and corner order, so the nth UV pair belongs to
	    // the nth vertex.
	    uvBuffer = makeUVBuffer();
        vertexBuffer = makeSphereBall();
    }

	@Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
        aspect = (float)w / h;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glFrustumf(-aspect, aspect, -1.0f, 1.0f, 1.0f, 10000.0f);

        // disable unnecessary processing
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

	@Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES.texHandle, 0);

        Matrix.setIdentityM(GLES.pMatrix, 0);
	    GLES.gluPerspective(GLES.pMatrix, 60.0f, aspect, 0.1f , 100.0f);
	    GLES.gluLookAt(GLES.pMatrix, 0f, 0f, 0f, 0f, 0f, -1.0f, 0f, 1f, 0f);

	    // Each velocity is clamped to ±10 for use while the stored value decays by 0.9, so an
	    // angle moves at most 1 degree per frame: mVelocityX 25 gives temp 10, mAngleZ drops by 1
	    // and mVelocityX becomes 22.5.
	    if (mIsFlingMode) {
		    mAngleY = 0.0f;

		    float temp = mVelocityX;
		    if(temp < -10.0f) temp = -10.0f;
		    if(temp >  10.0f) temp =  10.0f;
		    mVelocityX *= 0.9f; // slowdown
		    mAngleZ -= temp / 10.0f;

		    temp = mVelocityY;
		    if(temp < -10.0f) temp = -10.0f;
		    if(temp >  10.0f) temp =  10.0f;
		    mVelocityY *= 0.9f; // slowdown
		    mAngleX -= temp / 10.0f;
	    }

	    // Rotations multiply onto the look-at matrix about x, then y, then z; another order gives
	    // a different view once two angles are non-zero.
	    Matrix.rotateM(GLES.pMatrix, 0, mAngleX, 1.0f, 0.0f, 0.0f);
	    Matrix.rotateM(GLES.pMatrix, 0, mAngleZ, 0.0f, 1.0f, 0.0f);
	    Matrix.rotateM(GLES.pMatrix, 0, mAngleY, 0.0f, 0.0f, 1.0f); // twist

	    Matrix.setIdentityM(GLES.mMatrix, 0);
	    GLES20.glUniformMatrix4fv(GLES.pMatrixHandle, 1, false, GLES.pMatrix, 0);
	    GLES20.glUniformMatrix4fv(GLES.mMatrixHandle, 1, false, GLES.mMatrix, 0);
        GLES20.glVertexAttribPointer(GLES.uvHandle, 2, GLES20.GL_FLOAT, false, 0, uvBuffer);
        GLES20.glVertexAttribPointer(GLES.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        // Three floats per vertex: 6 bands × 12 slices × 12 vertices is 864 vertices from a limit
        // of 2592.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexBuffer.limit() / 3);
    }

    @Override
	public synchronized void onOrientationChanged(final float[] values) {
	    if(!mIsFlingMode) {
	        mAngleX = (float) Math.toDegrees(values[1]);
	        mAngleY = (float) Math.toDegrees(values[2]);
	        mAngleZ = (float) Math.toDegrees(values[0]);
	    }
	}

    /**
     * Builds 6 latitude bands of 15 degrees from the equator to the pole and 12 slices of 30
     * degrees, each step adding two triangles above the equator and two mirrored below, 36 floats.
     */
    FloatBuffer makeSphereBall() {
		final List<Float> mVerticesList = new ArrayList<>();

		// vertices
		for(int vSeg = 0; vSeg < 90; vSeg+= 15) {
			// sin(v+90) equals cos(v) and the two cosines equal sin(v+15) and sin(v), giving ring
			// radii and heights: for v = 0 the radii are 1 and about 0.966, the heights 0 and
			// about 0.259.
			final double radius_base = Math.sin(Math.toRadians(vSeg+90));
			final double radius_next = Math.sin(Math.toRadians(vSeg+90+15));
			final double y_top = Math.cos(Math.toRadians(vSeg-90+15));
			final double y_bottom = Math.cos(Math.toRadians(vSeg-90));
			// The lower half reuses the same rings with their heights negated.
			final double _y_top = -y_bottom;
			final double _y_bottom = -y_top;

			for(int hSeg = 0; hSeg < 360; hSeg+= 30) {
				// -sin(h+180) equals sin(h) and cos(h+180) equals -cos(h), so h = 0 lies on the
				// negative z axis in front of the camera and h = 90 on positive x.
				final double x_bottom_left = -Math.sin(Math.toRadians(hSeg+180)) * radius_base;
				final double z_bottom_left = Math.cos(Math.toRadians(hSeg+180)) * radius_base;
				final double x_top_left = -Math.sin(Math.toRadians(hSeg+180)) * radius_next;
				final double z_top_left = Math.cos(Math.toRadians(hSeg+180)) * radius_next;
				final double x_bottom_right = -Math.sin(Math.toRadians(hSeg+180+30)) * radius_base;
				final double z_bottom_right = Math.cos(Math.toRadians(hSeg+180+30)) * radius_base;
				final double x_top_right = -Math.sin(Math.toRadians(hSeg+180+30)) * radius_next;
				final double z_top_right = Math.cos(Math.toRadians(hSeg+180+30)) * radius_next;

				// top
				{
					double x_a = x_top_left;
					double z_a = z_top_left;
					double x_b = x_bottom_left;
					double z_b = z_bottom_left;
					double x_c = x_bottom_right;
					double z_c = z_bottom_right;
					double x_d = x_top_right;
					double z_d = z_top_right;
					mVerticesList.add((float)x_a * CAMERA_R); mVerticesList.add((float)y_top * CAMERA_R); mVerticesList.add((float)z_a * CAMERA_R); // a
					mVerticesList.add((float)x_b * CAMERA_R); mVerticesList.add((float)y_bottom * CAMERA_R); mVerticesList.add((float)z_b * CAMERA_R); // b
					mVerticesList.add((float)x_c * CAMERA_R); mVerticesList.add((float)y_bottom * CAMERA_R); mVerticesList.add((float)z_c * CAMERA_R); // c

					mVerticesList.add((float)x_c * CAMERA_R); mVerticesList.add((float)y_bottom * CAMERA_R); mVerticesList.add((float)z_c * CAMERA_R); // c
					mVerticesList.add((float)x_d * CAMERA_R); mVerticesList.add((float)y_top * CAMERA_R); mVerticesList.add((float)z_d * CAMERA_R); // d
					mVerticesList.add((float)x_a * CAMERA_R); mVerticesList.add((float)y_top * CAMERA_R); mVerticesList.add((float)z_a * CAMERA_R); // a
				}

				// bottom
				{
					// Corners here follow another order than the upper block; makeUVBuffer's lower
					// block uses the same order, so the two must change together.
					double x_a = x_bottom_left;
					double z_a = z_bottom_left;
					double x_b = x_top_left;
					double z_b = z_top_left;
					double x_c = x_top_right;
					double z_c = z_top_right;
					double x_d = x_bottom_right;
					double z_d = z_bottom_right;

					mVerticesList.add((float)x_a * CAMERA_R); mVerticesList.add((float)_y_top * CAMERA_R); mVerticesList.add((float)z_a * CAMERA_R); // a
					mVerticesList.add((float)x_b * CAMERA_R); mVerticesList.add((float)_y_bottom * CAMERA_R); mVerticesList.add((float)z_b * CAMERA_R); // b
					mVerticesList.add((float)x_c * CAMERA_R); mVerticesList.add((float)_y_bottom * CAMERA_R); mVerticesList.add((float)z_c * CAMERA_R); // c

					mVerticesList.add((float)x_c * CAMERA_R); mVerticesList.add((float)_y_bottom * CAMERA_R); mVerticesList.add((float)z_c * CAMERA_R); // c
					mVerticesList.add((float)x_d * CAMERA_R); mVerticesList.add((float)_y_top * CAMERA_R); mVerticesList.add((float)z_d * CAMERA_R); // d
					mVerticesList.add((float)x_a * CAMERA_R); mVerticesList.add((float)_y_top * CAMERA_R); mVerticesList.add((float)z_a * CAMERA_R); // a
				}
			}
		}

	    float[] vertexs = new float[mVerticesList.size()];
	    for (int i = 0; i < vertexs.length; i++) {
		    vertexs[i] = mVerticesList.get(i);
	    }
	    Log.d(TAG, "*** vertexs.length = " + vertexs.length);
        return makeFloatBuffer(vertexs);
    }

    /**
     * Yields one UV pair per vertex of makeSphereBall, in its order; slice h maps u to h/360
     * across the full image width.
     */
    private FloatBuffer makeUVBuffer() {
		final List<Float> mUvsList = new ArrayList<>();
	    // Latitude maps linearly onto v: the upper half uses 0.5 - 0.5*lat/90, from 0.5 at the
	    // equator to 0 at the pole, the lower half 0.5 + 0.5*lat/90; lat 30 gives about 0.333 and
	    // 0.667.
	    for(float v = 0.0f; v < 90.0f; v+= 15.0f) {
		    final float y_top = v + 15.0f;
		    final float y_bottom = v;
		    for(float h = 0; h < 360.0f; h+= 30.0f) {
			    float x_top_left = h;
			    float x_bottom_left = h;
			    float x_top_right = h + 30.0f;
			    float x_bottom_right = h + 30.0f;

			    // top
			    mUvsList.add(x_bottom_left / 360.0f); mUvsList.add(0.5f - 0.5f * (y_top / 90.0f)); // a
			    mUvsList.add(x_top_left / 360.0f); mUvsList.add(0.5f - 0.5f * (y_bottom / 90.0f)); // b
			    mUvsList.add(x_top_right / 360.0f); mUvsList.add(0.5f - 0.5f * (y_bottom / 90.0f)); // c

			    mUvsList.add(x_top_right / 360.0f); mUvsList.add(0.5f - 0.5f * (y_bottom / 90.0f)); // c
			    mUvsList.add(x_bottom_right / 360.0f); mUvsList.add(0.5f - 0.5f * (y_top / 90.0f)); // d
			    mUvsList.add(x_bottom_left / 360.0f); mUvsList.add(0.5f - 0.5f * (y_top / 90.0f)); // a

			    // bottom
			    mUvsList.add(x_bottom_left / 360.0f); mUvsList.add(0.5f + 0.5f * (y_bottom / 90.0f)); // a
			    mUvsList.add(x_top_left / 360.0f); mUvsList.add(0.5f + 0.5f * (y_top / 90.0f)); // b
			    mUvsList.add(x_top_right / 360.0f); mUvsList.add(0.5f + 0.5f * (y_top / 90.0f)); // c

			    mUvsList.add(x_top_right / 360.0f); mUvsList.add(0.5f + 0.5f * (y_top / 90.0f)); // c
			    mUvsList.add(x_bottom_right / 360.0f); mUvsList.add(0.5f + 0.5f * (y_bottom / 90.0f)); // d
			    mUvsList.add(x_bottom_left / 360.0f); mUvsList.add(0.5f + 0.5f * (y_bottom / 90.0f)); // a
		    }
	    }
	    float[] uvs = new float[mUvsList.size()];
	    for (int i = 0; i < uvs.length; i++) {
		    uvs[i] = mUvsList.get(i);
	    }
	    return makeFloatBuffer(uvs);
    }

    /**
     * GL reads vertex data from a direct buffer in native byte order, 4 bytes per float.
     */
    private FloatBuffer makeFloatBuffer(float[] array) {
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(array);
        ((Buffer) fb).position(0);
	    Log.d(TAG, "*** fb.limit() = " + fb.limit());
        return fb;
    }

    /**
     * Makes one texture on unit 0 with the bitmap as level 0; onDrawFrame binds the returned name.
     */
    private int makeTexture(Bitmap bmp) {
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        // Only level 0 exists, so the minifying filter must be a non-mipmap one like GL_NEAREST,
        // or the texture would be incomplete.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        return textureIds[0];
    }
}
