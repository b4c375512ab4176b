/*
 * Holds per-app byte counts for the span from startTime to endTime, one entry per app.
 */
package com.melreza.qbitservice;

import java.util.ArrayList;

public class AppBandwidthReport
{
    public long startTime;
    public long endTime;
    public ArrayList<AppBandwidthUsage> usage = new ArrayList<AppBandwidthUsage>();
}
