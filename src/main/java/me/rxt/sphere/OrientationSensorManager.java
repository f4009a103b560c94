/*
 * Merges accelerometer and magnetometer readings into device orientation angles. resume registers
 * for both sensors, and each event is smoothed by lowPass into its stored array. Once both sensors
 * have reported, getRotationMatrix and getOrientation yield azimuth, pitch and roll in radians.
 * These are saved as whole degrees in 0..359 for the getters and passed on unchanged, as radians,
 * to the single listener. Standup mode remaps the axes so the angles describe a device held
 * upright, and sensor callbacks and accessors synchronize on the instance.
 */
package me.rxt.sphere;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensorManager implements SensorEventListener {
    /**
     * On Sensor changed, this OrientationListener will be invoked.
     */
    public interface OrientationListener {
        /**
         * 방향 변경
         */
        public void onOrientationChanged(float[] values);
    }

    private static final String TAG = OrientationSensorManager.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Smoothing factor: each new sample moves the stored value 20% of the way toward the reading.
     */
    static final float ALPHA = 0.2f;
    private static final int MATRIX_SIZE = 16;
    private static final int DIMENSION = 3;

    private SensorManager mManager;
    /**
     * Holds only one listener; setting a new one replaces the old.
     */
    private OrientationListener mListener;
    private float[] mAccelerometerValues;
    private float[] mMagneticValues;
    private int mPitchX;    //x
    private int mRollY;     //y
    private int mAzimuthZ;  //z

    private boolean mStandupMode = true;

    /**
     * 방향 센서를 제어함.
     *
     * @param context 콘텍스트
     */
    public OrientationSensorManager(Context context) {
        mManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mListener = null;
    }

    public synchronized void setStandupMode(boolean standupMode) {
        mStandupMode = standupMode;
    }

    public synchronized boolean isStandupMode() {
        return mStandupMode;
    }

    /**
     * Orientation이 변경될 때 mListener 인스턴스를 호출함.
     *
     * @param listener 변경된 orientation을 받을 인스턴스
     */
    public void setOrientationListener(OrientationListener listener) {
        mListener = listener;
    }

    /**
     * 센서 모니터링 시작
     */
    public synchronized void resume() {
        // Unregisters first, so calling resume twice does not register the listener twice.
        pause();
        mManager.registerListener(this, mManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);
        mManager.registerListener(this, mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * 센서 모니터링 중지
     */
    public synchronized void pause() {
        if (mManager != null) {
            mManager.unregisterListener(this);
        }
    }

    public synchronized int getPitch() {
        return this.mPitchX;
    }

    public synchronized int getRoll() {
        return this.mRollY;
    }

    public synchronized int getAzimuth() {
        return this.mAzimuthZ;
    }

    /**
     * Maps radians to whole degrees in [0, 360): -0.5 rad is about -28.6 degrees, which becomes
     * 331.4 and then 331.
     */
    private int radianToDegrees(float angrad) {
        return (int) Math.floor(angrad >= 0 ? Math.toDegrees(angrad) : 360.0 + Math.toDegrees(angrad));
    }

    @Override
    public synchronized void onAccuracyChanged(Sensor sensor, int i) {
    }


    @Override
    public synchronized void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Cloned because the first sample becomes the stored array that lowPass later
                // changes in place, so it must not share storage with the event.
                mAccelerometerValues = lowPass(event.values.clone(), mAccelerometerValues);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mMagneticValues = lowPass(event.values.clone(), mMagneticValues);
                break;
            default:
                return;
        }
        // Nothing is computed or reported until both sensors have delivered at least one reading.
        if (mMagneticValues != null && mAccelerometerValues != null) {
            float[] R = new float[MATRIX_SIZE];
            float[] I = new float[MATRIX_SIZE];
            float[] mR = new float[MATRIX_SIZE];
            float[] orientValues = new float[DIMENSION];

            SensorManager.getRotationMatrix(R, I, this.mAccelerometerValues, this.mMagneticValues);
            if (mStandupMode) {
                // Swaps the Y and Z axes so the angles refer to the screen facing the user rather
                // than lying flat.
                SensorManager.remapCoordinateSystem(R,
                        SensorManager.AXIS_X, SensorManager.AXIS_Z, mR);
                SensorManager.getOrientation(mR, orientValues);
            } else {
                SensorManager.getOrientation(R, orientValues);
            }
            mAzimuthZ = radianToDegrees(orientValues[0]);
            mPitchX = radianToDegrees(orientValues[1]);
            mRollY = radianToDegrees(orientValues[2]);

            if (mListener != null) {
                // The listener gets radians in a freshly allocated array, ordered azimuth, pitch,
                // roll.
                mListener.onOrientationChanged(orientValues);
            }
        }
    }

    /**
     * 센서 값의 잡음을 줄이는 저역 통과 필터
     *
     * @param input  변경 배열
     * @param output 정확도를 보정하는 배열
     * @return 보정된 배열
     */
    protected float[] lowPass(float[] input, float[] output) {
        // The first sample passes through unfiltered and becomes the stored state.
        if (output == null) return input;
        for (int i = 0; i < input.length; i++) {
            // Updates in place: a stored 10 and an input 20 give 10 + 0.2 * (20 - 10) = 12.
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

}
