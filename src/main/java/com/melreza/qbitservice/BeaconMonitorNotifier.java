/*
 * Forwards region-monitoring callbacks from the AltBeacon library to the service's range notifier.
 * Leaving a region, or any change in region state, triggers checkBeaconExits; entering a region
 * does nothing. The notifier is read from BeaconService on each call and skipped when it is null.
 */
package com.melreza.qbitservice;

import android.util.Log;

import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

public class BeaconMonitorNotifier implements MonitorNotifier {
    protected static final String TAG = "BeaconMonitorNotifier";
    private BeaconService beaconService;

    public BeaconMonitorNotifier(BeaconService beaconService) {
        this.beaconService = beaconService;
    }

    @Override
    public void didEnterRegion(Region region ) {
    }

    @Override
    public void didExitRegion(Region region ) {
        if (beaconService.beaconRangeNotifier != null)
            beaconService.beaconRangeNotifier.checkBeaconExits();   //Trigger a range check
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        Log.i(TAG, "Switched from seeing/not seeing beacons: "+state);
        if (beaconService.beaconRangeNotifier != null)
            beaconService.beaconRangeNotifier.checkBeaconExits();   //Trigger a range check
    }
}
