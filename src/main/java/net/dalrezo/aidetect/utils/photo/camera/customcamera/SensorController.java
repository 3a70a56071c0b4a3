/*
 * Turns accelerometer readings into camera-steadiness and screen-orientation callbacks. start
 * clears the motion state and registers for game-rate events, and stop unregisters. Each event is
 * checked against fixed posture thresholds and reported through onStable. When the reading falls
 * in a matching band, it is also mapped to a rotation of 0, 90, 180 or 270 degrees. The reading is
 * then compared with the previous integer-truncated one, and a move followed by more than 500 ms
 * of small changes adds one extra onStable(..., true) call. While isFocusing is true, each event
 * only resets that motion state.
 */
package net.dalrezo.aidetect.utils.photo.camera.customcamera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Calendar;

public class SensorController implements SensorEventListener {

    public static final String TAG = "SensorController";

    private SensorManager mSensorManager;

    private Sensor mSensor;

    private CameraStableListener cameraStableListener;

    private float xf, yf, zf;
    //临界值
    private static final float sVx = 2f;
    /**
     * Upright posture needs |x| at most sVx, y at least sVy and |z| at most sVz; sideways posture
     * needs |x| at least sHx, |y| at most sHy and the same z bound, all in the sensor's m/s²
     * units.
     */
    private static final float sVy = 8.099f;
    private static final float sVz = 5.599f;
    private static final float sHx = 8f;
    private static final float sHy = 1f;

    Calendar mCalendar;

    /**
     * Time at which motion last settled after a move; the delayed focus call measures from here.
     */
    private long lastStaticStamp = 0;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_STATIC = 1;
    public static final int STATUS_MOVE = 2;
    public static final int DELAY_DURATION = 500;

    /**
     * NONE means there is no previous sample yet, so the next event only stores a baseline instead
     * of measuring a change.
     */
    private int STATUE = STATUS_NONE;

    /**
     * Previous reading truncated to int, used both for the motion distance and by evaluateFocus.
     */
    private int mX, mY, mZ;

    boolean lastIsStable = false;

    boolean isFocusing = false;

    /**
     * Armed when motion settles after a move, and cleared once the delayed onStable fires or on
     * reset, so each settle triggers at most one forced call.
     */
    boolean canFocusIn = false;

    boolean canFocus = false;

    public interface CameraStableListener {
        void onStable(boolean isStable, boolean canFocus);
        void onScreenOrientationListener(int ratio);
    }

    public SensorController(Context context, CameraStableListener cameraStableListener) {
        this.cameraStableListener = cameraStableListener;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Resetting before registering keeps the first event after a restart from being compared with
     * values from an earlier session.
     */
    public void start() {
        restParams();
        canFocus = true;
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        mSensorManager.unregisterListener(this, mSensor);
        canFocus = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }

        if (isFocusing) {
            //正在对焦不处理
            restParams();
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            xf = event.values[0];

            yf = event.values[1];

            zf = event.values[2];


            boolean isStable = evaluateStable(xf, yf, zf);

            // Compares the raw floats with the previous truncated ints: for example, a previous
            // (0,9,1) and a current (1.5,7.5,2.6) differ by more than 1.3 on every axis, so this
            // is true.
            boolean canFocus = evaluateFocus( xf,yf, zf);

            if (cameraStableListener != null) {
                cameraStableListener.onStable(isStable, canFocus);

                //屏幕方向
                if(xf < 5 && xf > -5){
                    if(yf > 5){
                        cameraStableListener.onScreenOrientationListener(0);
                    }else if(yf < -5){
                        cameraStableListener.onScreenOrientationListener(180);
                    }
                }else if(xf < -5 && yf < 5 && yf > -5){
                    cameraStableListener.onScreenOrientationListener(90);
                }else if(xf > 5 && yf < 5 && yf > -5){
                    cameraStableListener.onScreenOrientationListener(270);
                }
            }

            lastIsStable = isStable;

            // Casting truncates toward zero, so 9.81 becomes 9 and -0.7 becomes 0.
            int x = (int) xf;
            int y = (int) yf;
            int z = (int) zf;
            mCalendar = Calendar.getInstance();
            long stamp = mCalendar.getTimeInMillis();

            if (STATUE != STATUS_NONE) {
                int px = Math.abs(mX - x);
                int py = Math.abs(mY - y);
                int pz = Math.abs(mZ - z);
                // For example, a previous (0,9,1) and a current (1,9,0) give sqrt(2)≈1.414, which
                // counts as a move; a change of 1 on a single axis gives 1.0 and counts as static.
                double value = Math.sqrt(px * px + py * py + pz * pz);
                if(value > 1.4d){
                    STATUE = STATUS_MOVE;
                }else {
                    // The first static sample after a move records the settle time and arms the
                    // delayed call.
                    if (STATUE == STATUS_MOVE) {
                        lastStaticStamp = stamp;
                        canFocusIn = true;
                    }
                    if (canFocusIn) {
                        // Fires on the first static sample more than 500 ms after settling; any
                        // move in between re-stamps the settle time on the next settle.
                        if (stamp - lastStaticStamp > DELAY_DURATION) {
                            if (!isFocusing) {
                                canFocusIn = false;
                                //视为静止,解决强制对焦
                                cameraStableListener.onStable(isStable, true);
                            }
                        }
                    }
                    STATUE = STATUS_STATIC;
                }
            } else {
                // First sample after a reset just becomes the baseline.
                lastStaticStamp = stamp;
                STATUE = STATUS_STATIC;
            }
            mX = x;
            mY = y;
            mZ = z;
        }
    }

    private void restParams() {
        STATUE = STATUS_NONE;
        canFocusIn = false;
        mX = 0;
        mY = 0;
        mZ = 0;
    }

    private boolean evaluateStable(float valueX, float valueY, float valueZ) {
        // For example, (0.5, 9.7, 1.2) passes the upright test and (9.6, 0.3, 1.0) passes the
        // sideways test, while (0.5, -9.7, 1.2) fails because y must be at least sVy, not just
        // large in magnitude.
        if ((Math.abs(valueX) <= sVx && valueY >= sVy && (Math.abs(valueZ) <= sVz)) || (Math.abs(valueX) >= sHx && Math.abs(valueY) <= sHy && (Math.abs(valueZ) <= sVz))) {
            //可采集
            return true;
        } else {
            //不可采集
            return false;
        }
    }
    private boolean evaluateFocus(float valueX, float valueY, float valueZ){
        return Math.abs(valueX - mX) > 1.3 && Math.abs(valueY - mY) > 1.3 && (Math.abs(valueZ - mZ) > 1.3);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
