package com.melreza.qbitservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When a connection is back, the messages kept while offline are sent.
 */
public class NetworkChangedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Config.initialize(context, false);
        if (Utils.haveNetworkConnection(context))
            Config.commAsyncTask.sendCached(context);
    }
}
