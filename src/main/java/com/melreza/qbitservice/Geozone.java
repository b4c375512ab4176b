/*
 * Holds geofences in a static list and reports when a location enters or leaves one. Type 1 zones
 * are circles tested with a great-circle distance against radius in metres. Type 0 zones are
 * polygons tested by ray casting on raw lat/lng values, and any other type is never inside.
 * checkZones compares each result with the zone's last known state and updates and persists that
 * state. It reports only the changes to the server, with code 65 for entering and 66 for leaving.
 */
package com.melreza.qbitservice;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;

public class Geozone {

    /**
     * Earth radius in metres used by distance, so results are in metres.
     */
    private static float earthRadiusM = 6378100.0f;

    public String gcID = "";
    public int gcType = 0;
    public int radius;
    public latlng center;
    public ArrayList<latlng> polygon = new ArrayList<>();

    public static ArrayList<Geozone> geozonesList = new ArrayList<>();
    /**
     * Starts false, so a first location inside a zone counts as an entry, while one outside
     * reports nothing.
     */
    boolean currentlyInside;

    public class latlng {
        public double lat = 0d;
        public double lng = 0d;
    }

    public static void clearZones() {
        geozonesList.clear();
    }

    /**
     * Returns true if at least one zone changed state for this location.
     */
    public static boolean checkZones(Context context, Location newLocation) {
        boolean retVal = false;
        for (int j=0;j<geozonesList.size();j++) {
            Geozone gcTemp = geozonesList.get(j);
            boolean isInside = gcTemp.isPointInside(newLocation.getLatitude(), newLocation.getLongitude());
            if (isInside != gcTemp.currentlyInside) {
                // report to server...
                int commID = isInside ? 65 : 66;
                String gzID = gcTemp.gcID;
                gcTemp.currentlyInside = isInside;
                retVal = true;

                // Stores the new state under the zone ID so it survives outside this list.
                PrefUtils.setPrefs(gzID, isInside);

                Config.commAsyncTask.send(context, newLocation, commID, gzID, true);
            }
        }

        return retVal;
    }

    /**
     * Haversine distance in metres; for a latitude difference of 1 degree, c is about 0.017453
     * rad, giving about 111318 m.
     */
    public static double distance(double fromLat, double fromLon, double toLat, double toLon) {
        double dLat = deg2rad(toLat-fromLat);
        double dLon = deg2rad(toLon-fromLon);
        double a = Math.sin(dLat/2) *
                Math.sin(dLat/2) +
                Math.cos(deg2rad(fromLat)) *
                        Math.cos(deg2rad(toLat)) *
                        Math.sin(dLon/2) *
                        Math.sin(dLon/2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return earthRadiusM * c;
    }

    public static double deg2rad(double deg) {
        return deg * Math.PI / 180.0;
    }

    public boolean isPointInside(double lat, double lng) {
        if (this.gcType == 1) {
            if (this.center == null) return false;

            double d = distance(lat,lng,this.center.lat,this.center.lng);
            // The distance is rounded before comparing, e.g. 100.4 m is inside a 100 m radius, but
            // 100.5 m rounds to 101 and is outside.
            return (Math.round(d) <= radius);
        } else if (this.gcType == 0) {
            // ray casting: count how often a ray from the point crosses the polygon's edges

            if (this.polygon.size() <= 0) return false;

            int i, j;
            int polyCorners = this.polygon.size();
            boolean oddNodes = false;

            // j starts at the last corner so the closing edge from the last corner back to the
            // first is tested.
            j = polyCorners-1;
            for( i = 0; i < polyCorners; i++) {
                // Only edges whose two ends lie on opposite sides of the point's longitude can
                // cross the ray; this also keeps the divisor below from being zero.
                if ((polygon.get(i).lng > lng) != (polygon.get(j).lng > lng)) {
                    // Computes the latitude where the edge meets the point's longitude; a crossing
                    // above the point's latitude flips the result.
                    if (lat < (polygon.get(j).lat - polygon.get(i).lat) * (lng - polygon.get(i).lng) / (polygon.get(j).lng - polygon.get(i).lng) + polygon.get(i).lat) {
                        oddNodes = !oddNodes;
                    }
                }
                j = i;
            }
            // An odd number of crossings means the point is inside.
            return oddNodes;
        }

        return false;
    }
}
