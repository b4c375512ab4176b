/*
 * Keeps the app's settings current: scheduleAlarm registers an inexact, repeating hourly wake-up
 * broadcast to this receiver. Each delivery loads the stored configuration and then asks
 * ConfigService to fetch fresh settings from the server.
 */
package com.melreza.qbitservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The hourly alarm that fetches the settings again.
 */
public class TimedReceiver extends BroadcastReceiver
{
    /**
     * The same PendingIntent each time, so a new alarm replaces the earlier one.
     */
    public static void scheduleAlarm(Context context)
    {
        Intent intent = new Intent(context, TimedReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first delivery comes about an hour after scheduling, not at once, and the system may
        // shift or batch later ones.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The configuration is initialized before the fetch so the fetch has the stored settings
        // to work from, even when the process was started only for this broadcast.
        Config.initialize(context, false);
        ConfigService.getConfigFromServer(context);
    }
}
