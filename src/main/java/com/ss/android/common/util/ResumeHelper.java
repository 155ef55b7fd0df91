/*
 * Turns accelerometer readings into shake actions. resume registers the listener and pause removes
 * it. Each reading is scaled to units of gravity, tested against a threshold and then against the
 * time of the last reported action before the callback runs.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Watches the accelerometer while its screen is resumed and reports a shake of the phone as one
 * action. Shakes closer together than MIN_INTERVAL count once.
 */
public class ResumeHelper implements SensorEventListener {

    public interface Callback {
        void onAction();
    }

    // acceleration, in multiples of gravity, that counts as a shake
    private static final float SHAKE_THRESHOLD = 2.5f;
    /**
     * Milliseconds on the elapsedRealtime clock.
     */
    private static final long MIN_INTERVAL = 1500;

    private final SensorManager sensorManager;
    private final Callback callback;
    /**
     * Starts at 0, so the first shake is reported unless the device booted less than MIN_INTERVAL
     * ago.
     */
    private long lastActionTime;

    public ResumeHelper(Context context, Callback callback) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.callback = callback;
    }

    public void resume() {
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Every resume needs a matching pause, since the sensor service holds this listener
            // until it is unregistered.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void pause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // A phone at rest reads about 1 g, e.g. (0, 0, 9.81) gives 1.0, so only a jolt of 2.5 g or
        // more passes.
        if (Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // A shake at 10,000 ms and another at 11,000 ms give one action, as 1,000 < 1,500.
        if (now - lastActionTime < MIN_INTERVAL) {
            return;
        }
        lastActionTime = now;
        callback.onAction();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
