/*
 * Draws a textured triangle mesh supplied by subclasses and turns the camera either from
 * accumulated scroll velocity (fling mode) or from orientation sensor angles (sensor mode). The
 * constructor registers the renderer with the host's OrientationSensorManager. onSurfaceCreated
 * builds the shader program through GLES, uploads the host bitmap as a texture and asks the
 * subclass for its UV and vertex buffers. onDrawFrame rebuilds the projection every frame from the
 * subclass's camera angle and the three rotation angles. The angles, velocities and mode flag are
 * shared between UI calls, sensor callbacks and the GL thread; onOrientationChanged and
 * onDrawFrame synchronize on the renderer, but setScroll and swapFlingMode do not.
 */
package me.rxt.sphere;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLRendererBase implements GLSurfaceView.Renderer, OrientationSensorManager.OrientationListener {
    private static final String TAG = GLRendererBase.class.getSimpleName();

    public interface GLRendererInterface {
        public Context getContext();

        public OrientationSensorManager getOrientationSensorManager();

        public void onModeChanged(String mode);

        public Bitmap getBitmap();
    }


    /**
     * Must hold x,y,z triples for GL_TRIANGLES, because onDrawFrame draws limit()/3 vertices; a
     * limit that is not a multiple of 3 drops the leftover floats.
     */
    abstract public FloatBuffer makeVertexBuffer();

    /**
     * Read every frame and passed as the angle argument of GLES.gluPerspective, so a subclass can
     * change it between frames.
     */
    abstract public float getCameraYdegree();

    /**
     * Must hold one u,v pair per vertex, in the same order as the vertex buffer.
     */
    abstract public FloatBuffer makeUvBuffer();

    private final GLRendererInterface mGLRendererInterface;

    private float aspect;
    /**
     * Texture name returned by makeTexture; it stays 0 when no host interface was given, so no
     * uploaded texture is bound.
     */
    private int textureId;

    private FloatBuffer uvBuffer;
    private FloatBuffer vertexBuffer;

    private float mAngle = 0.0f;

    private float mAngleX = 0.0f;
    private float mAngleY = 0.0f;
    private float mAngleZ = 0.0f;

    final float CAMERA_R = 1.0f;

    /**
     * Running sum of negated scroll distances; it is clamped when read and decays by 10% on each
     * fling-mode frame.
     */
    private float mVelocityX = 0.0f;
    private float mVelocityY = 0.0f;
    /**
     * Starts in fling mode, so orientation readings are ignored until swapFlingMode is called
     * once.
     */
    private boolean mIsFlingMode = true;


    public GLRendererBase(GLRendererInterface glRendererInterface) {
        super();

        mGLRendererInterface = glRendererInterface;
        if (mGLRendererInterface != null) {
            OrientationSensorManager orientationSensorManager = mGLRendererInterface.getOrientationSensorManager();
            if (orientationSensorManager != null) {
                orientationSensorManager.setOrientationListener(this);
            }
        }

    }

    public void swapFlingMode() {
        mIsFlingMode = !mIsFlingMode;
        if (mGLRendererInterface != null)
            mGLRendererInterface.onModeChanged((mIsFlingMode) ? "Fling" : "Sensor");
    }

    /**
     * Distances add up across calls: two scrolls of distanceX 4 leave mVelocityX at -8, which the
     * next frames then turn into rotation.
     */
    public void setScroll(float distanceX, float distanceY) {
        mVelocityX -= distanceX;
        mVelocityY -= distanceY;
    }

    protected FloatBuffer makeFloatBuffer(float[] arr) {
        // A direct buffer in native byte order with 4 bytes per float is what
        // glVertexAttribPointer reads; the position is reset to 0 so GL starts at the first
        // element.
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        fb.position(0);
        Log.d(TAG, "*** fb.limit() = " + fb.limit());
        return fb;
    }

    /**
     * Uses nearest-neighbour filtering and no mipmaps, and leaves the new texture bound on unit 0.
     */
    protected int makeTexture(Bitmap bmp) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        return textures[0];
    }

    @Override
    public synchronized void onOrientationChanged(float[] values) {
        if (!mIsFlingMode) {
            // Converts the radians from OrientationSensorManager: pitch (values[1]) drives the
            // x-axis rotation, azimuth (values[0]) the y-axis rotation stored in mAngleZ, and roll
            // (values[2]) the z-axis rotation stored in mAngleY.
            mAngleX = (float) Math.toDegrees(values[1]);
            mAngleY = (float) Math.toDegrees(values[2]);
            mAngleZ = (float) Math.toDegrees(values[0]);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "****** onSurfaceCreated ******");
        GLES.makeProgram();

        GLES20.glEnableVertexAttribArray(GLES.positionHandle);
        GLES20.glEnableVertexAttribArray(GLES.uvHandle);

        if (mGLRendererInterface != null) {
            Bitmap bmp = mGLRendererInterface.getBitmap();
            textureId = makeTexture(bmp);
            // The bitmap is recycled right after upload, so getBitmap must hand over a bitmap that
            // nothing else still draws.
            bmp.recycle();
        }

        uvBuffer = makeUvBuffer();
        vertexBuffer = makeVertexBuffer();

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Set the viewport (display area) to cover the entire window
        GLES20.glViewport(0, 0, width, height);

        // Kept for onDrawFrame, which rebuilds the projection with this ratio every frame.
        aspect = (float) width / height;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glFrustumf(-aspect, aspect, -1f, 1f, 1f, 10000);
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GLES20.GL_FASTEST);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_TEXTURE_2D);

    }


    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // Clear the screen
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        //Assign texture to the sampler
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Points the sampler at texture unit 0, the unit makeTexture and the line above bind to.
        GLES20.glUniform1i(GLES.texHandle, 0);

        //Projection matrix
        Matrix.setIdentityM(GLES.pMatrix, 0);

        float degree = getCameraYdegree();
        GLES.gluPerspective(GLES.pMatrix, degree, aspect, 0.1f, 100.0f);

        if (mIsFlingMode) {
            // Fling mode clears roll, so scrolling only tilts around the x and y axes.
            mAngleY = 0;

            // Clamps the velocity used for each frame to [-10, 10], so an angle moves at most 1
            // degree per frame. For example, mVelocityX 25 is clamped to 10, mAngleZ drops by 1,
            // and the stored velocity decays to 22.5.
            final float SPEED_RECIPROCAL = 10.0f;

            float velocityX = mVelocityX;
            if (velocityX < -SPEED_RECIPROCAL) velocityX = -SPEED_RECIPROCAL;
            else if (velocityX > +SPEED_RECIPROCAL) velocityX = +SPEED_RECIPROCAL;
            // Decay is applied to the stored value after its clamped copy is taken, so a large
            // fling keeps the maximum speed for several frames before slowing down.
            mVelocityX *= 0.9f;
            mAngleZ -= velocityX / SPEED_RECIPROCAL;

            float velocityY = mVelocityY;
            if (velocityY < -SPEED_RECIPROCAL) velocityY = -SPEED_RECIPROCAL;
            else if (velocityY > +SPEED_RECIPROCAL) velocityY = +SPEED_RECIPROCAL;
            mVelocityY *= 0.9f;
            mAngleX -= velocityY / SPEED_RECIPROCAL;
        }

        // Puts the camera at the origin, looking down -z with +y up, before the rotations are
        // applied.
        GLES.gluLookAt(GLES.pMatrix, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 1f, 0f);

        // The rotations are post-multiplied in x, then y, then z order; changing the order changes
        // how combined tilts look.
        Matrix.rotateM(GLES.pMatrix, 0, mAngleX, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(GLES.pMatrix, 0, mAngleZ, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(GLES.pMatrix, 0, mAngleY, 0.0f, 0.0f, 1.0f);

        // The model matrix stays identity, so all movement comes from the projection matrix.
        Matrix.setIdentityM(GLES.mMatrix, 0);

        GLES20.glUniformMatrix4fv(GLES.pMatrixHandle, 1, false, GLES.pMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES.mMatrixHandle, 1, false, GLES.mMatrix, 0);

        GLES20.glVertexAttribPointer(GLES.uvHandle, 2, GLES20.GL_FLOAT, false, 0, uvBuffer);
        GLES20.glVertexAttribPointer(GLES.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        int count = vertexBuffer.limit() / 3;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);

    }

}
