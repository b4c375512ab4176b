/*
 * Feeds test-set counters to the app's data-usage queries. publish registers a null-proxy binder
 * so the stats manager can be obtained. querySummary then returns the counters of the requested
 * network type as buckets and logs each queried range. All state is static and shared across
 * tests, so publish must run before counters are filled.
 */
package com.melreza.qbitservice;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.INetworkStatsService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's per-app network counters, which Robolectric does not give: rows of {uid, rx, tx} per
 * network type, for the time range that the app asks for.
 */
@Implements(NetworkStatsManager.class)
public class ShadowNetworkStatsManager
{
    /**
     * Holds the rows for each network type, and each list is handed to ShadowStats as is, without
     * copying.
     */
    static final Map<Integer, List<long[]>> counters = new HashMap<>();
    static final List<long[]> queriedRanges = new ArrayList<>();

    /** Publishes the service that Context.getSystemService asks the service manager for. */
    static void publish()
    {
        counters.clear();
        queriedRanges.clear();
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                ReflectionHelpers.createNullProxy(INetworkStatsService.class));
    }

    @Implementation
    protected NetworkStats querySummary(int networkType, String subscriberId, long startTime, long endTime)
    {
        // Every call is recorded, including calls for types that have no counters.
        queriedRanges.add(new long[] {startTime, endTime});
        NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
        ShadowStats shadow = Shadow.extract(stats);
        // An unknown network type gives an empty list, so iteration ends at once.
        shadow.rows = counters.getOrDefault(networkType, new ArrayList<>());
        return stats;
    }

    @Implements(NetworkStats.class)
    public static class ShadowStats
    {
        List<long[]> rows;
        /**
         * Cursor into rows that each getNextBucket advances. Calling it past the end throws
         * IndexOutOfBoundsException.
         */
        int next;

        @Implementation
        protected void __constructor__() {}

        @Implementation
        protected boolean hasNextBucket()
        {
            return next < rows.size();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket)
        {
            long[] row = rows.get(next++);
            // The uid is narrowed to int. All three fields are set by reflection because Bucket
            // exposes only getters.
            ReflectionHelpers.setField(bucket, "mUid", (int) row[0]);
            ReflectionHelpers.setField(bucket, "mRxBytes", row[1]);
            ReflectionHelpers.setField(bucket, "mTxBytes", row[2]);
            return true;
        }

        @Implementation
        protected void close() {}
    }
}
