/*
 * Keeps a process-wide table of observed beacons keyed by their first identifier, with each
 * entry's latest signal values and a distance band. updateBeaconState creates or refreshes an
 * entry from a scanned Beacon. saveBeaconStates and loadBeaconStates persist the table as JSON in
 * preferences through Gson, and BeaconService reloads it on every start. compareTo orders entries
 * by distance.
 */
package com.melreza.qbitservice;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Hashtable;

import org.altbeacon.beacon.Beacon;

class BeaconState implements Comparable<BeaconState> {

    /**
     * loadBeaconStates replaces this table wholesale. A collection obtained from getTrackedBeacons
     * before a load still views the old table.
     */
    private static Hashtable<String, BeaconState> trackedBeacons = new Hashtable<>();

    public String id = null;
    public String name = null;
    public double rssi = 0.0;
    public double avgRSSI = 0.0;
    public double distance = 0.0;
    public long lastUpdate = 0;
    public long lastRangeClose = 0; // time of last "range close" event
    public int range = RANGE_OUTOFRANGE;
    public int previousRange = RANGE_OUTOFRANGE;

    public int lastRangeEventSent = RANGE_OUTOFRANGE; // never sent
    public long muteUntil = 0;  // the beacon is muted until this time

    // range states for beacon
    public static final int RANGE_OUTOFRANGE = 0;
    public static final int RANGE_CLOSE = 1;
    public static final int RANGE_MEDIUM = 2;
    public static final int RANGE_FAR = 3;

    /**
     * The thresholds are in meters and tested with strict less-than, so exactly 2.0 m falls in
     * RANGE_MEDIUM.
     */
    public static int nearDistance = 2;      // closer than 2 meters
    public static int mediumDistance = 6;      // closer than 6 meters
    public static int farDistance = 10;      // closer than 10 meters

    public static void saveBeaconStates() {
        Collection<BeaconState> beaconStates = getTrackedBeacons();
        Gson gson = new Gson();
        // Serializes every entry's fields into one JSON array; the table keys are rebuilt from
        // each id on load.
        String beaconData = gson.toJson(beaconStates);

        PrefUtils.setPrefs(BaseConfig.PrefEnums.PREF_BEACONSTATES, beaconData);
    }

    public static void loadBeaconStates() {
        // The table is emptied first, so a missing preference leaves no tracked beacons.
        trackedBeacons = new Hashtable<String, BeaconState>();

        try {
            String beaconData = PrefUtils.getPrefs(BaseConfig.PrefEnums.PREF_BEACONSTATES, null);
            if (beaconData == null) {
                return;
            }

            Gson gson = new Gson();
            Type collectionType = new TypeToken<Collection<BeaconState>>() {
            }.getType();
            Collection<BeaconState> beaconStates = gson.fromJson(beaconData, collectionType);
            for (BeaconState beaconState : beaconStates) {
                trackedBeacons.put(beaconState.id, beaconState);
            }
        } catch (Exception e) {
            // Any parse or key error ends loading silently, keeping only the entries already put.
            // Hashtable rejects a null id with an exception that lands here.
            return;
        }
    }


    public void log(String event) {
        Log.i(BeaconService.TAG, event + ": " + (TextUtils.isEmpty(name) ? "" : name + " / ") + id + " at " + distance + " m., RSSI: " + rssi + " / " + avgRSSI);
    }

    public String getEventMsg() {
        return name + "," + id + "," + avgRSSI + "," + distance;
    }

    public static Collection<BeaconState> getTrackedBeacons() {
        // Returns a live view of the table's values, not a snapshot.
        return trackedBeacons.values();
    }

    // adds the beacon to the globally tracked beacons if not already tracked
    public static BeaconState updateBeaconState(Beacon beacon) {

        String name = beacon.getBluetoothName();
        if (name == null) {
            name = "";
        }

        // An empty identifier yields null, so callers must check the result.
        String id = beacon.getId1().toString();
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        double avgRSSI = beacon.getRunningAverageRssi();
        double rssi = beacon.getRssi();
        double distance = beacon.getDistance();

        avgRSSI = Utils.round1(avgRSSI);
        rssi = Utils.round1(rssi);
        distance = Utils.round1(distance);

        BeaconState beaconState;
        if (trackedBeacons.containsKey(id)) {
            beaconState = trackedBeacons.get(id);
            // The old band is kept before it is overwritten, so callers can detect band changes. A
            // new entry starts with both fields at RANGE_OUTOFRANGE.
            beaconState.previousRange = beaconState.range;
        } else {
            beaconState = new BeaconState();
            trackedBeacons.put(id, beaconState);
        }

        beaconState.distance = distance;
        beaconState.rssi = rssi;
        beaconState.avgRSSI = avgRSSI;
        beaconState.name = name;
        beaconState.id = id;
        long currentTime = System.currentTimeMillis();
        beaconState.lastUpdate = currentTime;

        // For example, 1.5 m gives CLOSE, 4 m MEDIUM and 8 m FAR. At 10 m or more no branch
        // matches and range keeps its earlier value.
        if (distance < nearDistance) {
            beaconState.range = RANGE_CLOSE;
            beaconState.lastRangeClose = currentTime;
        }
        else if (distance < mediumDistance) {
            beaconState.range = RANGE_MEDIUM;
        }
        else if (distance < farDistance) {
            beaconState.range = RANGE_FAR;
        }

        return beaconState;
    }

    // so that we can sort the beacons by distance
    @Override
    public int compareTo(BeaconState other) {
        // Sorting gives ascending distance, nearest first.
        return Double.compare(distance, other.distance);
    }
}
