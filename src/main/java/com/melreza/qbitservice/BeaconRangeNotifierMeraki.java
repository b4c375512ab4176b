/*
 * Reports ranged beacons that carry one fixed first identifier. Each non-empty ranging callback
 * collects every matching beacon's Bluetooth address, RSSI, running-average RSSI and distance into
 * a hand-built JSON string and sends it with message code 145. The three numbers are rounded by
 * Utils.round1. An empty result is only logged.
 */
package com.melreza.qbitservice;

import android.text.TextUtils;
import android.util.Log;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconRangeNotifierMeraki implements RangeNotifier {
    protected static final String TAG = "BeaconRangeNotifierM";
    private BeaconService beaconService;

    public BeaconRangeNotifierMeraki(BeaconService beaconService) {
        this.beaconService = beaconService;
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        if (beacons.size() > 0)
        {
            String apList = "";
            for(Beacon beacon : beacons)
            {
                String id1 = beacon.getId1().toString();
                // Skips beacons whose first identifier is empty or differs from this one, ignoring
                // case.
                if (TextUtils.isEmpty(id1) || !id1.equalsIgnoreCase("132206e8-67aa-45f5-aebf-5aa45883089c"))
                    continue;
                String mac = beacon.getBluetoothAddress();
                double runningAvg = Utils.round1(beacon.getRunningAverageRssi());
                double rssi = Utils.round1(beacon.getRssi());
                double distance = Utils.round1(beacon.getDistance());
                if (apList.length() > 0) apList += ",";
                // Builds one object per beacon, for example
                // {"mac":"...","rssi":-70.0,"avgrssi":-71.5,"dist":2.3}, with commas between
                // objects.
                apList += "{\"mac\":\"" + mac + "\",\"rssi\":" + rssi + ",\"avgrssi\":" + runningAvg +
                        ",\"dist\":" + distance + "}";
            }
            // Even if no beacon matched, an object with an empty aps array is still sent.
            apList = "{\"aps\":[" + apList + "]}";
            Config.commAsyncTask.send(BeaconService.context, 145, apList, true);
        }
        else
            Log.i(TAG, "No beacons detected.");

    }
}
