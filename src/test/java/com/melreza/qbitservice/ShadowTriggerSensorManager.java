/*
 * Keeps the listener passed to requestTriggerSensor in a static field and reports success, so a
 * test can fire the trigger itself by calling that listener; only the latest listener is kept.
 */
package com.melreza.qbitservice;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Robolectric's sensor manager, with the trigger sensor request that it lacks: the listener is
 * kept, so that a test can hand it the trigger as the sensor would.
 */
@Implements(SensorManager.class)
public class ShadowTriggerSensorManager extends ShadowSensorManager
{
    static TriggerEventListener triggerListener;

    @Implementation
    protected boolean requestTriggerSensor(TriggerEventListener listener, Sensor sensor)
    {
        triggerListener = listener;
        // The answer is always true, whatever the sensor, so the caller treats the request as
        // registered.
        return true;
    }
}
