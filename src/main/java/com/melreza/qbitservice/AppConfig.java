/*
 * Reads the managed app restrictions (activationCode, serverURL, reportDataUsage) and passes a
 * changed activation code or server to Config.handleActivationRequest. RegisterForConfigChanges
 * registers a receiver for restriction-change broadcasts once per process, then applies the
 * restrictions already in place. Each later broadcast reruns processRestrictions.
 */
package com.melreza.qbitservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Bundle;

// This class is required to support app configuration data
public class AppConfig
{

    public final static String TAG = "AppConfig";

    // Use a static flag to track app config broadcast receiver registration
    // This is to avoid receiver being registered multiple times if the caller invokes
    // RegisterForConfigChanges multiple times
    public static boolean isAppConfigReceiverRegistered = false;

    public static void RegisterForConfigChanges(Context context)
    {
        if (isAppConfigReceiverRegistered)
        {
            return;
        }

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
        BroadcastReceiver appRestrictionsReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                processRestrictions(context);
            }
        };
        context.registerReceiver(appRestrictionsReceiver, intentFilter);
        isAppConfigReceiverRegistered = true;

        // Now process any existing restrictions
        processRestrictions(context);
    }

    /**
     * Gets the restrictions bundle from the system RESTRICTIONS_SERVICE and compares it with what
     * Config already holds before acting.
     */
    public static void processRestrictions(Context context)
    {
        RestrictionsManager manager = (RestrictionsManager)context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle appRestrictions = manager.getApplicationRestrictions();

        // Starts from the current setting, so a bundle without reportDataUsage leaves it
        // unchanged.
        Boolean useDataUsageReporting = Config.useDataUsageReporting;

        String activationCode = "";
        String serverURL = "";
        if (appRestrictions != null)
        {
            if (appRestrictions.containsKey("activationCode")) {
                activationCode = appRestrictions.getString("activationCode");
            }
            if (appRestrictions.containsKey("serverURL")) {
                serverURL = appRestrictions.getString("serverURL");
            }
            if (appRestrictions.containsKey("reportDataUsage")) {
                useDataUsageReporting = appRestrictions.getBoolean("reportDataUsage");
            }
        }

        // getString can return null when a key maps to null, so both values become empty strings
        // before they are compared.
        if (activationCode == null)
        {
            activationCode = "";
        }
        if (serverURL == null)
        {
            serverURL = "";
        }

        if (activationCode.isEmpty() && serverURL.isEmpty())
        {
            // nothing to handle, return
            return;
        }

        // check whether it's the same as the current config
        // in which case return without doing anything
        String currentId = Config.getTRID();
        String currentServer = Config.getServer();
        // Both values must match the stored pair to skip. For example, if only activationCode is
        // set, serverURL is empty, and a server is already configured, the pair differs.
        // Activation then goes ahead with an empty server URL.
        if (activationCode.equals(currentId) && serverURL.equals(currentServer))
        {
            return;
        }

        Config.activationCode = activationCode;
        Config.activationServer = serverURL;
        Config.handleActivationRequest(activationCode, serverURL, useDataUsageReporting);
    }
}
