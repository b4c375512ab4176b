package com.melreza.qbitservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Duress: each screen off and on is reported to the server.
 */
public class HomePressedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
            Config.commAsyncTask.send(context, 70, "Screen off", true);
        else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
            Config.commAsyncTask.send(context, 71, "Screen on", true);
    }
}
