/*
 * Reports battery state when its broadcast arrives. onReceive initializes Config, reads the
 * current level and health through getBatteryLevel, and sends them as one "level,health" string
 * with message code 84 through Config.commAsyncTask. A failure is logged rather than thrown out of
 * onReceive.
 */
package com.melreza.qbitservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryLowReceiver extends BroadcastReceiver
{
    private static final String TAG = "BatteryLowReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Config.initialize(context, false);

            int[] battery = getBatteryLevel(context);
            // For example, level 90 with health 2 becomes "90,2".
            String batteryStr = Integer.toString(battery[0]);
            batteryStr += "," + Integer.toString(battery[1]);

            Config.commAsyncTask.send(context, 84, batteryStr, true);
        }
        catch(Exception e) {
            QbitLogging.logMsg(TAG, "Exception in BatteryLowReceiver", e);
        }
    }

    /**
     * Get the device battery level and health
     * @param context
     * @return {battery_level, health}
     */
    public static int[] getBatteryLevel(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and just
        // returns the last sticky battery broadcast.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, intentFilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        int battery_level;
        // A missing extra comes back as -1, and a scale of zero is rejected so the division is
        // never by zero; both cases report a level of -1. Example: level 45 with scale 50 gives
        // 90.
        if (level < 0 || scale <= 0)
            battery_level = -1;
        else
            battery_level = (int) (((float) level / scale) * 100.0f);

        int battery_health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

        return new int[] {battery_level, battery_health};
    }
}
