package com.melreza.qbitservice;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import java.util.TreeMap;

/**
 * Per-app data usage on Wi-Fi and on mobile since the last report, reported while
 * Config.useDataUsageReporting is on.
 */
public class DataCounter
{
    private static final String TAG = "DataCounter";

    /**
     * lastNetworkData holds the end of the last report (ms); the counts run from there to now.
     * With resetCounter, the next report starts where this one ends.
     */
    public static void UpdateNow(boolean resetCounter, String lastNetworkData)
    {
        if (!Config.useDataUsageReporting)
            return;

        Context context = Config.getContext();
        AppBandwidthReport report = new AppBandwidthReport();
        report.startTime = (lastNetworkData == null) ? 0 : Long.parseLong(lastNetworkData);
        report.endTime = System.currentTimeMillis();

        TreeMap<Integer, AppBandwidthUsage> usageByUid = new TreeMap<>();
        try
        {
            NetworkStatsManager statsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            count(statsManager, ConnectivityManager.TYPE_WIFI, report, usageByUid);
            count(statsManager, ConnectivityManager.TYPE_MOBILE, report, usageByUid);
        }
        catch (Exception e)
        {
            QbitLogging.logMsg(TAG, "Exception reading data usage", e);
            return;
        }

        PackageManager pm = context.getPackageManager();
        for (AppBandwidthUsage usage : usageByUid.values())
        {
            String[] packages = pm.getPackagesForUid(usage.q);
            usage.id = (packages == null || packages.length == 0) ? Integer.toString(usage.q) : packages[0];
            try
            {
                usage.app = pm.getApplicationLabel(pm.getApplicationInfo(usage.id, 0)).toString();
            }
            catch (PackageManager.NameNotFoundException e)
            {
                usage.app = usage.id;
            }
            report.usage.add(usage);
        }

        // 130: data usage report
        Config.commAsyncTask.send(context, 130, Utils.getJSON(report), true);
        if (resetCounter)
            PrefUtils.setPrefs(BaseConfig.PrefEnums.PREF_LASTNETWORKDATA, Long.toString(report.endTime));
    }

    // q holds the uid that the bytes are counted under
    private static void count(NetworkStatsManager statsManager, int networkType, AppBandwidthReport report,
                              TreeMap<Integer, AppBandwidthUsage> usageByUid) throws Exception
    {
        NetworkStats stats = statsManager.querySummary(networkType, null, report.startTime, report.endTime);
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        while (stats.hasNextBucket())
        {
            stats.getNextBucket(bucket);
            AppBandwidthUsage usage = usageByUid.get(bucket.getUid());
            if (usage == null)
            {
                usage = new AppBandwidthUsage();
                usage.q = bucket.getUid();
                usageByUid.put(usage.q, usage);
            }
            if (networkType == ConnectivityManager.TYPE_WIFI)
            {
                usage.rxw += bucket.getRxBytes();
                usage.txw += bucket.getTxBytes();
            }
            else
            {
                usage.rxm += bucket.getRxBytes();
                usage.txm += bucket.getTxBytes();
            }
        }
        stats.close();
    }
}
