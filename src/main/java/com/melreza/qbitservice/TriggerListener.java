/*
 * Starts GPS reporting when the device's significant-motion sensor fires. One shared listener
 * instance is registered with the sensor manager, and isListening mirrors whether a request is
 * pending. onTrigger clears that flag and starts the GPS receiver when reporting is on and GPS is
 * idle. It then requests the next trigger without sending a status.
 */
package com.melreza.qbitservice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

/**
 * The significant-motion trigger: movement starts GPS reporting when reporting is on and GPS is
 * not running. The sensor fires once per request, so it is armed again after each trigger.
 */
public class TriggerListener extends TriggerEventListener
{
    private static final String TAG = "TriggerListener";
    public static boolean isListening = false;
    private static final TriggerListener listener = new TriggerListener();

    /**
     * With sendStatus, the start is reported to the server as a status.
     */
    public static void startListening(boolean sendStatus)
    {
        SensorManager sensorManager = (SensorManager) Config.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
        if (sensor == null)
        {
            QbitLogging.logMsg(TAG, "No significant motion sensor");
            return;
        }
        // requestTriggerSensor returns false when the request fails, which leaves isListening
        // false and sends no status.
        isListening = sensorManager.requestTriggerSensor(listener, sensor);
        if (sendStatus && isListening)
            AdminFunctions.sendStatus("Motion sensor started");
    }

    @Override
    public void onTrigger(TriggerEvent event)
    {
        isListening = false;
        QbitLogging.logMsg(TAG, "Motion detected");
        if (Config.reportLocations && !Config.isGpsRunning)
            QbitService.startGPSReceiver();
        // Passing false keeps each re-arm from sending another status to the server.
        startListening(false);
    }
}
