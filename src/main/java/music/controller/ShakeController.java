package music.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.util.MusicPreferences;

import common.AppContext;

/**
 * "Shake to change song": while enabled, a shake of the phone during playback skips to the next
 * song. The level (0 to 1, from the settings) sets how hard the shake must be: 0 needs a strong
 * shake, 1 a light one.
 */
public class ShakeController implements SensorEventListener {
    /** Shakes closer together than this count once. */
    private static final long SHAKE_INTERVAL = 1000;

    private static final ShakeController INSTANCE = new ShakeController();

    private boolean enabled;
    private float threshold;
    private long lastShake;

    private ShakeController() {
        setLevel(MusicPreferences.getInstance().getShakeLevel());
    }

    public static ShakeController getInstance() {
        return INSTANCE;
    }

    /**
     * Maps the level to the acceleration beyond gravity a shake needs: 25 m/s² at 0 down to
     * 10 m/s² at 1.
     */
    public void setLevel(float level) {
        threshold = 25f - 15f * Math.max(0f, Math.min(1f, level));
    }

    /**
     * Starts or stops listening to the accelerometer.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        SensorManager manager = (SensorManager) AppContext.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return;
        }
        if (enabled) {
            Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor == null) {
                return;
            }
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            manager.unregisterListener(this);
        }
        this.enabled = enabled;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float force = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        if (force > threshold && now - lastShake > SHAKE_INTERVAL) {
            lastShake = now;
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().playNext();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
