package com.melreza.qbitservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The ongoing notification that BGService and BeaconService share as foreground services.
 */
public class NotificationCreator
{
    private static final int NOTIFICATION_ID = 1029;
    private static final String CHANNEL_ID = "qbitservice";
    private static String statusText = "Running";

    public static Notification getNotification(Context context)
    {
        return build(context, false);
    }

    public static int getNotificationID()
    {
        return NOTIFICATION_ID;
    }

    /**
     * Shows the new text in the notification; with alert, the change also alerts the user.
     */
    public static void updateNotification(String text, boolean alert)
    {
        statusText = text;
        Context context = Config.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, build(context, alert));
    }

    private static Notification build(Context context, boolean alert)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Qbit Service", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Qbit Service")
                .setContentText(statusText)
                .setOngoing(true)
                .setOnlyAlertOnce(!alert)
                .build();
    }
}
