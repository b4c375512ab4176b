/*
 * Turns Wi-Fi state broadcasts into connect and disconnect reports for the server and adjusts GPS
 * reporting to match. Only CONNECTED and DISCONNECTED states are handled. The current SSID and
 * BSSID are compared with the pair stored in prefs at the last report, so repeats are dropped and
 * a disconnect is reported only if a connection was stored. A connect sends message 45 with the
 * new pair and may switch to the Wi-Fi GPS interval. A disconnect sends 46 with the stored pair
 * and either starts motion sensing and GPS or restores the regular interval; the stored pair is
 * then overwritten with the current one.
 */
package com.melreza.qbitservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public abstract class BaseWifiChangedReceiver extends BroadcastReceiver
{
    private static final String TAG = "WifiChangedReceiver";
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Initializes Config with this context before any Config field below is read.
            Config.initialize(context, false);
            String action = intent.getAction();
            if (action != null && action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // ignore intermediate states
                if (netInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED && netInfo.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED)
                    return;

                boolean isConnected = netInfo.isConnected();
                // The pair stored at the last report; empty strings mean no connection is
                // recorded.
                String prevSSID = PrefUtils.getPrefs(BaseConfig.PrefEnums.PREF_LASTWIFISSID, "");
                String prevMAC = PrefUtils.getPrefs(BaseConfig.PrefEnums.PREF_LASTWIFIMAC, "");
                String currentSSID = "";
                String currentBSSID = "";

                if (isConnected)
                {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null)
                    {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // getSSID normally returns the name wrapped in double quotes, and that
                        // quoted form is what gets stored and sent.
                        currentSSID = wifiInfo.getSSID();
                        Config.currentConnectedSSID = currentSSID;
                        currentBSSID = wifiInfo.getBSSID();

                        // A connected state without an SSID or BSSID is handled as a disconnect:
                        // with a stored pair it sends 46 with that pair, and with none stored the
                        // equality check below returns.
                        if (TextUtils.isEmpty(currentSSID) || TextUtils.isEmpty(currentBSSID))
                        {
                            //treat it as unconnected if there's no SSID or BSSID
                            isConnected = false;
                            currentSSID = "";
                            currentBSSID = "";
                        }
                        // E.g. a second CONNECTED broadcast for the same network, stored as Office
                        // with the same BSSID, ends here with no message and no pref write.
                        if (currentSSID.equals(prevSSID) && currentBSSID.equals(prevMAC))
                        {
                            // nothing changed since the last notification
                            return;
                        }
                    }
                    else
                    {
                        // Without the WifiManager, nothing is sent and the stored pair is kept.
                        QbitLogging.logMsg(TAG, "Couldn't get wifiManager");
                        return;
                    }
                }
                else
                {
                    // A stored "<unknown ssid>", Android's placeholder when the SSID is unavailable,
                    // was reported as a connection, so its disconnect is reported too.
                    if (!TextUtils.isEmpty(prevSSID) && !TextUtils.isEmpty(prevMAC))
                    {
                        //previously connected to wifi, so report a disconnect
                        currentSSID = "";
                        currentBSSID = "";
                    }
                    else
                    {
                        //no previous connection to report
                        return;
                    }
                }

                if (isConnected)
                {
                    // UpdateNow is given the stored PREF_LASTNETWORKDATA value, or null if none is
                    // saved.
                    DataCounter.UpdateNow(true, PrefUtils.getPrefs(BaseConfig.PrefEnums.PREF_LASTNETWORKDATA, null));

                    Config.isWIFIConnected = true;
                    // 45: wifi connected message
                    Config.commAsyncTask.send(context, 45, currentSSID + "," + currentBSSID, true);

                    QbitLogging.logMsg(TAG, "LOC: GpsWIFITrigger: " + Config.getGpsWIFITrigger() + " IsWIFIConnected: " + Config.isWIFIConnected + " isGpsRunning: " + Config.isGpsRunning);

					//switch to the wifi gps timing
					if (!Config.getGpsWIFITrigger()
						&& Config.gpsTimeCurrent != Config.gpsTimeWifi)
					{
						// With the Wi-Fi trigger off, the GPS interval switches to gpsTimeWifi and
						// the service restarts, but only when the interval isn't already that
						// value, so repeated connects cause no restart.
						QbitLogging.logMsg(TAG, "Wifi connected, switching to wifi gpsTime: " + Config.gpsTimeWifi);
						Config.setGpsTimeCurrent(Config.gpsTimeWifi);
                        QbitService.restart();
					}
                }
                else
                {
                    //send wifi disconnected message first (46)
                    Config.isWIFIConnected = false;
                    // The disconnect names the network being left, taken from prefs, since the
                    // current values are empty.
                    Config.commAsyncTask.send(context, 46, prevSSID + "," + prevMAC, true);
                    Config.currentConnectedSSID = "";

                    QbitLogging.logMsg(TAG, "GpsWIFITrigger: " + Config.getGpsWIFITrigger() + " IsWIFIConnected: " + Config.isWIFIConnected + " isGpsRunning: " + Config.isGpsRunning);

                    if (Config.reportLocations)
                    {
                        // Only while location reporting is on: with the Wi-Fi trigger set, leaving
                        // Wi-Fi starts motion listening, if enabled, and GPS, each only if it
                        // isn't already running.
                        if (Config.getGpsWIFITrigger())
                        {
                            if (Config.useMotionSensor && !TriggerListener.isListening)
                            {
								QbitLogging.logMsg(TAG, "LOC:starting motion sensor due to wifi disconnection");
                                TriggerListener.startListening(true);
                            }
                            if (!Config.isGpsRunning)
                            {
								QbitLogging.logMsg(TAG, "LOC:starting GPS reporting due to wifi disconnection");
                                QbitService.startGPSReceiver();
                            }
                        }
                        else
                        {
                            //switch back to the regular gps timing
                            if (Config.gpsTimeCurrent != Config.gpsTime)
                            {
                                // Without the trigger, the regular interval is restored, again
                                // restarting only on an actual change.
                                QbitLogging.logMsg(TAG, "Wifi disconnected, switching to regular gpsTime: " + Config.gpsTime);
                                Config.setGpsTimeCurrent(Config.gpsTime);
                                QbitService.restart();
                            }
                        }
                    }
                }

                //reset the last known connection info to current - or "" if not connected
                PrefUtils.setPrefs(BaseConfig.PrefEnums.PREF_LASTWIFISSID, currentSSID);
                // Storing empty strings on disconnect makes a later DISCONNECTED broadcast return
                // early, since no connection is recorded.
                PrefUtils.setPrefs(BaseConfig.PrefEnums.PREF_LASTWIFIMAC, currentBSSID);
            }
        }
        catch (Exception e)
        {
            // Any exception, for example from a missing network-info extra, is logged and the
            // broadcast dropped; the prefs may then keep the old pair.
            QbitLogging.logMsg(TAG, "Exception in WifiChangedReceiver", e);
        }
    }
}
