/*
 * Reports airplane mode changes: when the broadcast's "state" extra is true, it sends message 42,
 * and when false, message 43. Config.initialize runs first, before commAsyncTask is used, and any
 * exception is only logged.
 */
package com.melreza.qbitservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class  BaseAirplaneModeChangedReceiver extends BroadcastReceiver
{

    private static final String TAG = "BaseAirplaneModeChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            Config.initialize(context, false);
            // A missing "state" extra counts as airplane mode being off, so message 43 is sent.
            if (intent.getBooleanExtra("state", false))
            {
                QbitLogging.logMsg(TAG, "Airplane mode turned on... ");
                Config.commAsyncTask.send(context, 42, "Device radio off.", true);
            }
            else
            {
                QbitLogging.logMsg(TAG, "Airplane mode turned back off... ");
                Config.commAsyncTask.send(context, 43, "Device radio on.", true);
            }
        }
        catch (Exception e)
        {
            QbitLogging.logMsg(TAG, "Exception in AirplaneModeChangedReceiver", e);
        }
    }

}
