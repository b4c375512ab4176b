package com.melreza.qbitservice;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Updates beacon states, sends one enter event per approach, alerts for unmuted beacons, then
 * checks for exits.
 */
public class BeaconRangeNotifier implements RangeNotifier {
    protected static final String TAG = "BeaconRangeNotifier";
    private BeaconService beaconService;

    public BeaconRangeNotifier(BeaconService beaconService) {
        this.beaconService = beaconService;
    }

    @Override
    public void didRangeBeaconsInRegion(Collection <Beacon> beacons, Region region) {
        if (beacons.size() > 0) {
            ArrayList<BeaconState> beaconStateEntered = new ArrayList<BeaconState>();
            boolean beaconEntered = false;
            long now = System.currentTimeMillis();
            for (Beacon beacon : beacons) {
                // Beacons for which updateBeaconState returns null are skipped.
                BeaconState state = BeaconState.updateBeaconState(beacon);
                if (state == null)
                    continue;

                boolean doNotAlert = false;
                // A muteUntil of -1 mutes forever, a future time mutes until then, and 0 means no
                // mute. An expired mute is cleared and reported once.
                if (state.muteUntil == -1 || now <= state.muteUntil) {
                    // Mute in effect. Don't show warning.
                    // But we will still send the range event for these beacons,
                    // and will still refresh the beaconList if needed.
                    doNotAlert = true;
                } else if (state.muteUntil > 0) {
                    // Mute was in effect but has now expired. Remove it from state and notify server.
                    Config.commAsyncTask.send(BeaconService.context, 147, state.id, true);
                    state.muteUntil = 0L;
                }

                if (state.range == BeaconState.RANGE_CLOSE) {
                    // lastRangeEventSent limits the enter event to one per approach. It is changed
                    // back only when checkBeaconExits sends the exit.
                    if (state.previousRange != BeaconState.RANGE_CLOSE && state.lastRangeEventSent != BeaconState.RANGE_CLOSE) {
                        //If it was not in range before, then it has entered our range
                        //Note: we only send one beacon range event until it is out of range,
                        //  even though this is called every couple seconds while in range...
                        Config.commAsyncTask.send(BeaconService.context, 140, state.getEventMsg(), true);
                        state.lastRangeEventSent = BeaconState.RANGE_CLOSE;

                        // Alert user
                        if (!doNotAlert) {
                            beaconStateEntered.add(state);
                            beaconEntered = true;
                        }
                    }
                    if (state.previousRange == BeaconState.RANGE_CLOSE)
                    {
                        //Was in range last time
                        state.log("Updated (already nearby)");
                    }
                    else if (state.previousRange == BeaconState.RANGE_OUTOFRANGE)
                    {
                        //New beacon discovered and in range
                        state.log("Discovered nearby (sending)");
                    }
                    else
                    {
                        //Was out of range last time, now in range
                        state.log("Updated (now nearby)");
                    }
                }
                else
                {
                    if (state.previousRange == BeaconState.RANGE_CLOSE)
                    {
                        //Was in range last time, now out of range
                        state.log("Updated (was nearby, not now)");
                    }
                    else if (state.previousRange == BeaconState.RANGE_OUTOFRANGE)
                    {
                        //New beacon discovered and out of range
                        state.log("Discovered (not near)");
                    }
                    else
                    {
                        //Was out of range last time, now out of range
                        state.log("Updated (not near)");
                    }
                }
            }
            // States are saved once after the whole batch, not per beacon.
            BeaconState.saveBeaconStates();

            if (beaconEntered) {
                BeaconProximityWarning.show(BeaconService.context, beaconStateEntered);
            }
        }
        else {
            Log.i(TAG, "No beacons detected.");
        }

        //Give a chance to determine if any devices were lost
        checkBeaconExits();

        BeaconList.updateBeaconList();
    }

    /**
     * Check if we have a beacon that wasn't seen in a while
     */
    protected void checkBeaconExits() {
        long now = System.currentTimeMillis();

        for (BeaconState state : BeaconState.getTrackedBeacons()) {
            long diff = now - state.lastUpdate;
            //Check for exit...
            if (state.lastRangeClose > 0 && state.lastRangeEventSent == BeaconState.RANGE_CLOSE) {
                //We have a valid close proximity time
                long diffClose = now - state.lastRangeClose;
                if (diffClose >= BeaconService.closeExitPeriod) {
                    //Enough time has passed that we are treating it out of range
                    state.log("No data for " + Math.round(BeaconService.closeExitPeriod / 1000) + " s - sending");
                    Config.commAsyncTask.send(BeaconService.context, 144, state.getEventMsg(), true);
                    if (state.range == BeaconState.RANGE_CLOSE) {
                        state.previousRange = state.range;
                        state.range = BeaconState.RANGE_OUTOFRANGE;
                    }
                    // lastRangeEventSent becomes a non-close range, so the next close reading can
                    // send a new enter event.
                    state.lastRangeEventSent = state.range;
                }
            }
        }

    }
}
