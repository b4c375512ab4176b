package com.melreza.qbitservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * GPS reporting: location updates every Config.gpsTimeCurrent seconds, delivered as the
 * QBIT_GPS_BROADCAST broadcast that BGService registers LocationChangedReceiver for.
 */
public class QbitService
{
    private static final String TAG = "QbitService";

    public static void startGPSReceiver()
    {
        Context context = Config.getContext();
        try
        {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Config.gpsTimeCurrent * 1000L, 0, getGpsIntent(context));
            Config.isGpsRunning = true;
            QbitLogging.logMsg(TAG, "GPS reporting started, every " + Config.gpsTimeCurrent + " s");
        }
        catch (SecurityException e)
        {
            QbitLogging.logMsg(TAG, "No permission for GPS reporting", e);
        }
    }

    public static void stopGPSReceiver()
    {
        Context context = Config.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(getGpsIntent(context));
        Config.isGpsRunning = false;
        QbitLogging.logMsg(TAG, "GPS reporting stopped");
    }

    /**
     * A running GPS is started again, so that a new interval applies.
     */
    public static void restart()
    {
        if (Config.isGpsRunning)
        {
            stopGPSReceiver();
            startGPSReceiver();
        }
    }

    private static PendingIntent getGpsIntent(Context context)
    {
        Intent intent = new Intent("QBIT_GPS_BROADCAST").setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
