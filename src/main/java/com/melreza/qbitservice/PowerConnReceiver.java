package com.melreza.qbitservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class PowerConnReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Config.initialize(context, false);
        changePowerSource(context, intent);
    }

    /**
     * Sends 80 when on external power, 81 on battery. Without an intent the sticky battery status
     * tells which.
     */
    public static void changePowerSource(Context context, Intent intent)
    {
        boolean connected;
        if (intent == null)
        {
            Intent batteryStatus = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            connected = batteryStatus != null && batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }
        else
        {
            connected = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
        }

        if (connected)
            Config.commAsyncTask.send(context, 80, "Power connected", true);
        else
            Config.commAsyncTask.send(context, 81, "Power disconnected", true);
    }
}
