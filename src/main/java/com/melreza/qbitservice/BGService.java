/*
 * Runs the long-lived service that sets up the app. doStart launches it once. onStartCommand
 * initializes Config and FMAppMessageReceiver, schedules TimedReceiver alarms, registers receivers
 * for Wi-Fi, location, airplane mode, battery, power and connectivity events, and starts location
 * reporting when Config enables it. The running instance is kept in the static _context so
 * applyDuress can add or remove the screen on/off receiver from outside; onDestroy clears it along
 * with isRunning.
 */
package com.melreza.qbitservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

public class BGService extends Service
{

    /**
     * Set by doStart before the service actually starts and cleared only in onDestroy, so later
     * doStart calls do nothing while it is true.
     */
    public static boolean isRunning = false;

    /**
     * Holds the running service itself; applyDuress casts it back to BGService. It is null before
     * onCreate and after onDestroy.
     */
    public static Context _context;

    public static final String TAG = "QbitService";

    /**
     * Non-null while the screen on/off receiver is registered; applyDuress checks it so it never
     * registers twice or unregisters an absent receiver.
     */
    private BroadcastReceiver homePressedReceiver = null;

    public static void doStart(Context c)
    {
        if (!isRunning)
        {
            // mark as running so that multiple calls to this method don't cause strange behavior
            QbitLogging.logMsg(TAG,"Inside BGService....doStart.");
            isRunning = true;

            Intent iBGService = new Intent(c, BGService.class);

            // From Android 8.0 (API 26), a service started from the background must use
            // startForegroundService and then call startForeground promptly, which onStartCommand
            // does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                QbitLogging.logMsg(TAG,"Starting BGService (Foreground).");
                c.startForegroundService(iBGService);
            } else {
                QbitLogging.logMsg(TAG,"Starting BGService (Background).");
                c.startService(iBGService);
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        _context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent,flags,startId);
        //start the service in foreground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            QbitLogging.logMsg(TAG,"BGService onStartCommand (Foreground).");
            startForeground(NotificationCreator.getNotificationID(), NotificationCreator.getNotification(_context));
        } else {
            QbitLogging.logMsg(TAG,"BGService onStartCommand (Background).");
        }

        //setting up the project properties
        Config.initialize(_context, true);

        FMAppMessageReceiver.init(_context);

        applyDuress();

        TimedReceiver.scheduleAlarm(_context);

        // setup listener for various Android Events

        IntentFilter wifichange = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(new WifiChangedReceiver(), wifichange);

        // One LocationChangedReceiver instance is registered twice: for the custom
        // QBIT_GPS_BROADCAST action and for location provider changes.
        LocationChangedReceiver locChanged = new LocationChangedReceiver();

        IntentFilter locFilter = new IntentFilter("QBIT_GPS_BROADCAST");
        registerReceiver(locChanged, locFilter);

        IntentFilter locProvider = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(locChanged, locProvider);

        IntentFilter airplane = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        AirplaneModeChangedReceiver airplaneModeChangedReceiver = new AirplaneModeChangedReceiver();
        registerReceiver(airplaneModeChangedReceiver, airplane);

        // Battery and power follow the same pattern, with one receiver handling each pair of
        // opposite actions.
        BatteryLowReceiver batteryLowReceiver = new BatteryLowReceiver();

        IntentFilter battery = new IntentFilter(Intent.ACTION_BATTERY_LOW);
        registerReceiver(batteryLowReceiver, battery);

        IntentFilter batteryOK = new IntentFilter(Intent.ACTION_BATTERY_OKAY);
        registerReceiver(batteryLowReceiver, batteryOK);

        PowerConnReceiver powerConnReceiver = new PowerConnReceiver();

        IntentFilter power = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(powerConnReceiver, power);

        IntentFilter powerOFF = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerConnReceiver, powerOFF);

        IntentFilter networkChange = new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkChangedReceiver networkChangedReceiver = new NetworkChangedReceiver();

        registerReceiver(networkChangedReceiver, networkChange);

        if (Config.reportLocations)
        {
            if (Config.useMotionSensor)
            {
                TriggerListener.startListening(false);
            }

            QbitService.startGPSReceiver();
        }

        // Asks the system to restart the service after it is killed and deliver the last Intent
        // again; each onStartCommand registers all these receivers anew.
        return START_REDELIVER_INTENT;
    }

    /**
     * While useDuress is on, the running service hands screen off and on to HomePressedReceiver;
     * once it is off, they are no longer reported. Called at the start and after each fetch.
     */
    public static synchronized void applyDuress()
    {
        // Does nothing when the service is not running, since _context is then null.
        BGService service = (BGService) _context;
        if (service == null)
            return;
        if (Config.useDuress && service.homePressedReceiver == null) {
            //Registering BroadcastReceiver to handle Intent.ACTION_SCREEN_OFF.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            service.homePressedReceiver = new HomePressedReceiver();
            service.registerReceiver(service.homePressedReceiver, filter);
        } else if (!Config.useDuress && service.homePressedReceiver != null) {
            service.unregisterReceiver(service.homePressedReceiver);
            service.homePressedReceiver = null;
        }
    }

    @Override
    public void onDestroy()
    {

        if (homePressedReceiver != null)
            unregisterReceiver(homePressedReceiver);
        FMAppMessageReceiver.destroy();
        stopSelf();
        // Cleared so applyDuress does nothing and doStart can start the service again.
        _context = null;
        isRunning = false;
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }
}
