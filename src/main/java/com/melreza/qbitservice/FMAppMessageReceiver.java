/*
 * Listens for broadcasts from the companion app named by fmAppID and sends messages back to it by
 * launching that app. init registers one receiver instance for the six msgRoot-prefixed actions,
 * and destroy unregisters it through the context saved at registration, so init must run before
 * destroy. onReceive forwards every action to the server with code 90, then strips the prefix and
 * turns the HOS movement status on or off. sendMessage launches the app with the text in the
 * "qbitmsg" extra and forwards a copy with code 91.
 */
package com.melreza.qbitservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Vibrator;

import java.util.List;

public class FMAppMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "FMAppMessageReceiver";
    /**
     * Package of the companion app; sendMessage only launches this package.
     */
    private static final String fmAppID = "com.melreza.qbitmobile";
    /**
     * Prefix shared by all accepted actions; onReceive removes exactly this many characters to get
     * the bare action name.
     */
    private static final String msgRoot = "com_melreza_qbitservice_";

    /**
     * Context used for registration, kept so stopListening can unregister from the same context.
     */
    private static Context context;
    /**
     * Non-null only while registered; init uses it to avoid registering a second receiver.
     */
    private static FMAppMessageReceiver fmAppMessageReceiver;

    public FMAppMessageReceiver() {
    }

    public static void init(Context ctx) {
        if (Config.useFMAppMessages) {
            if (fmAppMessageReceiver == null) {
                startListening(ctx);
            }
        } else {
            // With the feature off, no HOS messages will ever arrive, so the movement status is
            // forced off here instead.
            Config.setSendHosMovementStatus(false);
        }
    }

    public static void destroy() {
        if (Config.useFMAppMessages) {
            stopListening();
        }
    }

    public static void startListening(Context ctx) {
        fmAppMessageReceiver = new FMAppMessageReceiver();
        context = ctx;
        // Each name is joined to msgRoot below; for example FM_LOGIN becomes msgRoot + "FM_LOGIN".
        final String[] actionList = {"FM_LOGIN", "FM_LOGOUT", "FM_HOS_ONDUTY", "FM_HOS_OFFDUTY", "FM_HOS_SLEEP", "FM_HOS_DRIVING"};
        IntentFilter intentFilter = new IntentFilter();

        for (int i=0;i<actionList.length;i++) {

            String action = msgRoot + actionList[i];
            intentFilter.addAction(action);
        }

        context.registerReceiver(fmAppMessageReceiver, intentFilter);

    }

    public static void stopListening() {
        if (fmAppMessageReceiver != null) {
            // Clearing the field even without a context lets a later init register again.
            if (context != null) context.unregisterReceiver(fmAppMessageReceiver);
            fmAppMessageReceiver = null;
        }
    }

    public static void sendMessage(final Context context, String msg, boolean addTimestamp) {
        PackageManager manager = context.getPackageManager();

        // Null when the companion package has no launchable activity, in which case nothing is
        // sent or forwarded.
        Intent activityIntent = manager.getLaunchIntentForPackage(fmAppID);
        if (activityIntent != null) {

            List<ResolveInfo> list = manager.queryIntentActivities(activityIntent, 0);
            boolean isIntentSafe = list.size() > 0;

            if (isIntentSafe) {
                if (addTimestamp) {
                    // Appends a comma and the current Unix time in whole seconds, so "abc" becomes
                    // "abc," followed by that number.
                    msg += "," + ((System.currentTimeMillis() / 1000));
                }
                activityIntent.setType("text/html");

                Bundle bundle=new Bundle();
                bundle.putString("qbitmsg", msg);
                activityIntent.putExtras(bundle);

                context.startActivity(activityIntent);

                // Forwarded only after the launch succeeds, so code 91 records messages actually
                // handed to the app.
                Config.commAsyncTask.send(context, 91, msg, true);

            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Config.useFMAppMessages) {
            // we received a message from FM
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(50);

            String msg = intent.getAction();
            if (msg == null) {
                QbitLogging.logMsg(TAG, "FM app null message received");
                return;
            } else {
                QbitLogging.logMsg(TAG, "FM app message received: " + msg);
            }
            // The full prefixed action is forwarded before the prefix is stripped.
            Config.commAsyncTask.send(context, 90, msg,true);

            // process message
            // all action names coming from FM start with this (msgRoot) plus the name of the action
            // msg should read out here only the the name of the action
            msg = msg.substring(msgRoot.length());

            switch (msg) {
                case "FM_LOGIN":
                    // not required
                    break;
                case "FM_LOGOUT":
                    // not required
                    break;
                // On duty and driving enable movement status reporting; off duty and sleep disable
                // it.
                case "FM_HOS_ONDUTY":
                    Config.setSendHosMovementStatus(true);
                    break;
                case "FM_HOS_OFFDUTY":
                    Config.setSendHosMovementStatus(false);
                    break;
                case "FM_HOS_SLEEP":
                    Config.setSendHosMovementStatus(false);
                    break;
                case "FM_HOS_DRIVING":
                    Config.setSendHosMovementStatus(true);
                    break;
            }
        }

    } // onReceive
}
