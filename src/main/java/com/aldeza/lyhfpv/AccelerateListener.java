/*
 * Smooths accelerometer readings with a five-sample median and passes the X and Y values to an
 * AccelerateCallback. setListening registers or unregisters this listener with the system
 * SensorManager and zeroes the window each time. onSensorChanged then writes each sample into a
 * ring slot, sorts copies with sortDescending and reports the middle element.
 */
package com.aldeza.lyhfpv;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

public class AccelerateListener implements SensorEventListener {
    public final String sensorName = "Accelerate";
    public Context context;
    public SensorManager sensorManager = null;
    public Sensor sensor = null;
    /**
     * Counts samples, and its remainder by 5 picks the ring slot. resetValues leaves it unchanged.
     */
    public int sampleIndex = 0;
    public float[] xValues = new float[5];
    public float[] yValues = new float[5];
    public AccelerateCallback callback = null;
    public boolean listening = false;

    public AccelerateListener(Context con) {
        context = con;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when the device has no accelerometer, which setListening checks before any register
        // call.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public final void resetValues() {
        for (int i = 0; i < xValues.length; i++) xValues[i] = 0;
        for (int i = 0; i < yValues.length; i++) yValues[i] = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float[] values = event.values;
        final Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            sampleIndex++;
            // The index is raised first, so the very first sample lands in slot 1. Until five
            // samples have arrived, zeros from resetValues join the median: after one X reading of
            // 3.0 the sorted window is 3, 0, 0, 0, 0 and slot 2 reports 0.
            xValues[sampleIndex % 5] = values[0];
            yValues[sampleIndex % 5] = values[1];
            // Sorted copies keep the window in arrival order, so the next sample replaces the
            // oldest one.
            float[] xSorted = xValues.clone(), ySorted = yValues.clone();
            sortDescending(xSorted);
            sortDescending(ySorted);
            // Report the median of the last samples.
            if (callback != null) callback.onAccelerate(xSorted[2], ySorted[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Selection sort in place, largest first. Null returns at once, and arrays shorter than two
     * stay as they are.
     */
    public final void sortDescending(float[] values) {
        int maxIndex;
        if (values == null) return;
        for (int i = 0; i < values.length - 1; i++) {
            maxIndex = i;
            for (int j = i + 1; j < values.length; j++) {
                if (values[maxIndex] < values[j]) maxIndex = j;

            }
            if (maxIndex != i) {
                float tmp = values[i];
                values[i] = values[maxIndex];
                values[maxIndex] = tmp;
            }
        }
    }

    public boolean isListening() {
        return listening;
    }

    public void setListening(boolean value) {
        // Without an accelerometer only a toast appears, and the listening flag keeps its old
        // value.
        if (sensor == null) {
            Toast.makeText(context, "No sensor, can not control!", Toast.LENGTH_LONG).show();
            return;
        }
        listening = value;
        resetValues();
        if (value) {
            //注册监听
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } else //取消监听
            sensorManager.unregisterListener(this);
    }


    public static interface AccelerateCallback {
        public void onAccelerate(float x, float y);
    }
}
