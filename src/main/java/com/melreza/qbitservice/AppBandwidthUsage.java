/*
 * Holds one app's byte counts, split by direction and by Wi-Fi versus mobile network.
 */
package com.melreza.qbitservice;

public class AppBandwidthUsage
{
    public String id;
    public String app;
    public int q;
    public long rxw;        // received bytes on wifi network
    public long txw;        // transmitted bytes on wifi network
    public long rxm;        // received bytes on mobile network
    public long txm;        // transmitted bytes on mobile network
}
