/*
 * Listens to the rotation-vector sensor between register and unregister and turns the marker given
 * to setMarker to the device's compass heading. On a device without that sensor the sensor is
 * null, and register and unregister then do nothing.
 */
package com.sydaria.omc.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps2d.model.Marker;

/** Turns the location marker to the device heading read from the rotation-vector sensor. */
public class LocationOverlay implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    /**
     * Reused buffers for the 3x3 rotation matrix and the three orientation angles, so no arrays
     * are created for each event.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    private Marker marker;
    private float angle;

    public LocationOverlay(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void register() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregister() {
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
        }
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // The azimuth comes in radians from -π to π; adding 360 before the modulo maps it to
        // 0..360, so -90° becomes 270°.
        float heading = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
        // Small changes are skipped so the marker does not jitter.
        if (Math.abs(heading - angle) < 3) {
            return;
        }
        // angle starts at 0, so a first reading within 3° of north is skipped as well.
        angle = heading;
        if (marker != null) {
            // The map turns markers counter-clockwise, the compass heading runs clockwise.
            marker.setRotateAngle(360 - angle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
