package cn.zenrevik.mod.playcontrol;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.zenrevik.kwmusichd.App;

/**
 * @Description 摇下歌曲切歌
 *
 */
public class ShakeShuffleSensor implements SensorEventListener {
    /**
     * 摇下歌曲切歌回调
     */
    public static interface OnShakeListener {
        public void onShake(int direction);
    }

    /**
     * All three are System.currentTimeMillis values.
     */
    private long lastSampleTime, lastShakeTime, lastMotionTime;

    /**
     * -1 is the reading the first sample after register is compared against.
     */
    private float lastX = -1f;
    private int shakeCount;

    private SensorManager sensorManager = (SensorManager) App.getInstance()
            .getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

    private boolean registered = false;
    private OnShakeListener shakeListener;

    /**
     * Built when the class loads, which fetches the sensor service from App at that time.
     */
    private static ShakeShuffleSensor instance = new ShakeShuffleSensor();

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public static ShakeShuffleSensor getInstance() {
        return instance;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        shakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from any other sensor are ignored.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        long now = System.currentTimeMillis();

        if ((now - lastMotionTime) > 500) {
            // If there's been no movement in a half second, start over
            // counting shakes:
            shakeCount = 0;
        }

        long sampleInterval = now - lastSampleTime;

        // If longer than 100ms since last sample (i.e. 10 samples per second)
        if (sampleInterval > 100) {
            float deltaX = event.values[0] - lastX; // Change of the X axis reading

            // Example: a deltaX of 4.0 over 110 ms gives 40000 / 110 ≈ 364, above 350, so it
            // counts as a shake.
            float velocity = (Math.abs(deltaX) * 10000) / (sampleInterval);

            // If faster than a medium shake, start counting up to
            // three shakes
            if (velocity > 350) {
                ++shakeCount;

                // The third one registers shake, but wait 1sec to
                // prevent oscillating back and forth that looks
                // like shaking to accelerometer to triger a lot

                if (shakeCount >= 3 && (now - lastShakeTime) > 1000) {
                    lastShakeTime = now;
                    shakeCount = 0;

                    if (shakeListener != null) {
                        // 0 when the X reading fell, 1 when it rose or stayed equal.
                        int direction = deltaX < 0 ? 0 : 1;
                        shakeListener.onShake(direction);

                    }
                }
                // Only motions above the threshold refresh this, so 500 ms of gentle movement
                // resets the count.
                lastMotionTime = now;
            }

            // Samples arriving within 100 ms are skipped entirely and do not update lastX.
            lastSampleTime = now;
            lastX = event.values[0];
        }
    }

    /**
     * Does nothing if already registered or the sensor service is unavailable. Resets the count
     * and the baseline X on each registration.
     */
    public void register() {
        if (registered) {
            return;
        }
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_UI);
        shakeCount = 0;
        lastX = -1f;
        registered = true;
    }
}
