package com.melreza.qbitservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

/**
 * Sends each GPS fix to the server and checks it against the geozones; reports GPS being
 * switched on or off.
 */
public class LocationChangedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Config.initialize(context, false);
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()))
        {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                Config.commAsyncTask.send(context, 47, "GPS on", true);
            else
                Config.commAsyncTask.send(context, 48, "GPS off", true);
            return;
        }

        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location == null)
            return;
        // 10: location report
        Config.commAsyncTask.send(context, location, 10, "", true);
        Config.lastSentLocation = location;
        Geozone.checkZones(context, location);
    }
}
