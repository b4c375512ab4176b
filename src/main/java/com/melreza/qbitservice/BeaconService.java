/*
 * Runs Bluetooth LE beacon scanning, advertising or both inside an Android foreground service,
 * steered through static fields so any code can start or stop it. doStart launches the service.
 * onStartCommand then stores the instance in beaconService, configures the AltBeacon BeaconManager
 * from Config.detectBeacons and Config.transmitBeacon, and binds it. The library then calls
 * onBeaconServiceConnect, which registers the monitor and range notifiers and starts advertising.
 * The static flags are shared with btReceiver and doStop; doStop tears down advertising, the
 * manager binding and the service. onDestroy starts the service again while Config.useBeacon is
 * set.
 */
package com.melreza.qbitservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.service.RunningAverageRssiFilter;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BeaconService extends Service implements BeaconConsumer {
    protected static final String TAG = "BeaconService";
    /**
     * One layout serves both the scanning parser and the transmitter, so changing it changes both
     * what is decoded and the frame that is sent.
     */
    public static final String EDDYSTONE_UID = "s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19";

    /**
     * Fetched once at class load; it is null on hardware without Bluetooth, which checkBluetooth
     * and btReceiver test before use.
     */
    protected static BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();


    public BeaconManager beaconManager;
    public BeaconMonitorNotifier beaconMonitorNotifier;
    public BeaconRangeNotifier beaconRangeNotifier;
    public BeaconRangeNotifierMeraki beaconRangeNotifierMeraki;
    public BeaconTransmitter beaconTransmitter;
    private RegionBootstrap regionBootstrap;

    private BackgroundPowerSaver backgroundPowerSaver;

    public static final String ALTBEACON2 = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"; // altbeacon
    public static final String IBEACON = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"; // iBeacon

    /**
     * Length in ms of each scan cycle, used for both foreground and background scanning when
     * beacons are detected.
     */
    public static long scanPeriod = 2100;
    /**
     * Passed to setRegionExitPeriod in onStartCommand.
     */
    public static long exitPeriod = 10000;
    public static long closeExitPeriod = 20000;
    /**
     * Calibrated power written into the advertised beacon and echoed in the success message.
     */
    public static int txPower = -59;

    /**
     * Holds the context given to doStart, or the service itself after a system restart; the static
     * receiver and the notifications use it.
     */
    public static Context context;
    /**
     * Set in onStartCommand and cleared in doStop; it is the only route from static code to the
     * running instance.
     */
    public static BeaconService beaconService = null;
    /**
     * Set before the service has actually started, so a second doStart during startup is ignored;
     * doStop and onDestroy clear it.
     */
    public static boolean isRunning = false;
    public static boolean isAdvertising = false;
    /**
     * Once set, startAdvertising returns at once for the rest of the process.
     */
    public static boolean isBeaconUnsupported = false;
    /**
     * The messages in btReceiver and checkBluetooth are sent only when this flag changes, not on
     * every repeated state.
     */
    public static boolean isBluetoothEnabled = true; // assume that it is

    /**
     * Does nothing while isRunning is set, so repeated calls start one service.
     */
    public static void doStart(Context ctx) {
        if (!isRunning) {
            Log.i(TAG, "BeaconMonitoringActivity starting");
            isRunning = true;
            context = ctx;
            Intent intent = new Intent(context, BeaconService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // On Android O and later, startForegroundService obliges the service to call
            // startForeground soon, which onStartCommand does.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                QbitLogging.logMsg(TAG, "Starting BeaconService (Foreground).");
                context.getApplicationContext().startForegroundService(intent);
            } else {
                QbitLogging.logMsg(TAG, "Starting BeaconService (Background).");
                context.getApplicationContext().startService(intent);
            }
            Dashboard.refreshOptionsMenu();
        } else {
            Log.i(TAG, "BeaconService already started");
        }
    }

    /**
     * Does nothing when no instance is registered. Advertising stops before the manager is
     * unbound. The manager is set to null so that onDestroy skips a second unbind.
     */
    public static void doStop() {
        if (beaconService != null) {
            beaconService.stopAdvertising();
            if (beaconService.beaconManager != null) {
                beaconService.beaconManager.removeAllMonitorNotifiers();
                beaconService.beaconManager.unbind(beaconService);
                beaconService.beaconManager = null;
            }
            // stopSelf leads to onDestroy, which starts the service again if Config.useBeacon is
            // still set.
            beaconService.stopSelf();
            beaconService = null;
            isRunning = false;
            isAdvertising = false;
            Dashboard.refreshOptionsMenu();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        beaconService = this; // store it with a static reference so that he can be stopped from anywhere
        // a restart by the system, in a new process, comes without doStart and Config
        if (context == null) {
            context = this;
            Config.initialize(this, false);
        }
        Log.i(TAG, "BeaconService started");
        // The same notification ID is handed to enableForegroundServiceScanning, so the library's
        // scanning shares this service's notification.
        startForeground(NotificationCreator.getNotificationID(), NotificationCreator.getNotification(context));
        // Restores the persisted beacon table before any scan result can update it.
        BeaconState.loadBeaconStates();


        // Configure the beacon manager
        beaconManager = BeaconManager.getInstanceForApplication(this);
        // The parser list is edited in place below; the manager decodes with whatever the list
        // holds when scanning runs.
        List<BeaconParser> parsers = beaconManager.getBeaconParsers();

        beaconManager.enableForegroundServiceScanning(NotificationCreator.getNotification(context), NotificationCreator.getNotificationID());
        // Scheduled scan jobs are turned off because scanning runs from this foreground service
        // instead.
        beaconManager.setEnableScheduledScanJobs(false);

        // When neither flag is set, the library's default periods and parsers stay in effect.
        if (Config.detectBeacons) {
            // Eddystone UID beacons, and iBeacons in LDK mode
            beaconManager.setBackgroundBetweenScanPeriod(0);
            // Zero pauses make scanning continuous: back-to-back 2100 ms cycles in foreground and
            // background alike.
            beaconManager.setForegroundBetweenScanPeriod(0);
            beaconManager.setBackgroundScanPeriod(scanPeriod);
            beaconManager.setForegroundScanPeriod(scanPeriod);
            parsers = beaconManager.getBeaconParsers();
            // The default parsers are removed so only Eddystone-UID frames are decoded, and in
            // LDK mode iBeacon frames too, which carry the Meraki UUID.
            parsers.clear();
            BeaconParser eddystoneUidParser = new BeaconParser().setBeaconLayout(EDDYSTONE_UID);
            parsers.add(eddystoneUidParser);
            if (Config.isLDKVersion) parsers.add(new BeaconParser().setBeaconLayout(IBEACON));
        } else if (Config.transmitBeacon) {
            // Transmit-only mode: with no parsers and a pause of Long.MAX_VALUE, scanning never
            // runs. The manager is still bound below because advertising starts from
            // onBeaconServiceConnect.
            parsers = beaconManager.getBeaconParsers();
            parsers.clear();
            beaconManager.setBackgroundBetweenScanPeriod(Long.MAX_VALUE); // don't scan at all
            beaconManager.setForegroundBetweenScanPeriod(Long.MAX_VALUE);
            beaconManager.setBackgroundScanPeriod(0);
            beaconManager.setForegroundScanPeriod(0);
        }

        // a region counts as exited after exitPeriod milliseconds without a sighting
        beaconManager.setRegionExitPeriod(exitPeriod);

        try {
            // A RemoteException is only printed; startup goes on with binding.
            beaconManager.updateScanPeriods();
        } catch (RemoteException e) {
            e.printStackTrace();
        }


        // Set before bind so that getRunningAverageRssi, read in BeaconState.updateBeaconState,
        // averages only samples from the last 5000 ms.
        BeaconManager.setRssiFilterImplClass(RunningAverageRssiFilter.class);
        RunningAverageRssiFilter.setSampleExpirationMilliseconds(5000);

        // Binding is asynchronous; notifiers and advertising start only when
        // onBeaconServiceConnect is called.
        beaconManager.bind(this);

        // Registered on the application context until onDestroy; the receiver acts only through
        // the static beaconService.
        context.getApplicationContext().registerReceiver(btReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // If the process is killed, the system restarts the service and redelivers the intent; the
        // context == null branch above handles that path.
        return START_REDELIVER_INTENT;
    }

    // follows Bluetooth being switched off and on
    protected static final BroadcastReceiver btReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The state is read from btAdapter, not from the intent. Intermediate states such as
            // turning on or off match neither branch and are ignored.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (btAdapter == null) {
                    Config.commAsyncTask.send(context, 148, "btAdapter not set!", true);
                    Log.i(TAG, "btAdapter not set in btReceiver!");
                    return;
                }

                int state = btAdapter.getState();
                if (state == BluetoothAdapter.STATE_OFF) {
                    if (isBluetoothEnabled) {
                        isBluetoothEnabled = false;
                        Config.commAsyncTask.send(context, 148, "Bluetooth has been disabled", true);
                        if (beaconService != null) {
                            beaconService.stopAdvertising();
                        }
                    }
                } else if (state == BluetoothAdapter.STATE_ON) {
                    // Advertising resumes only in transmit mode, and only once the flag shows a
                    // change from disabled.
                    if (!isBluetoothEnabled) {
                        isBluetoothEnabled = true;
                        Config.commAsyncTask.send(context, 148, "Bluetooth has been enabled", true);
                        if (beaconService != null && Config.transmitBeacon) {
                            beaconService.startAdvertising();
                        }
                    }
                }
            }
        }
    };

    // check for bluetooth
    protected boolean checkBluetooth() {
        // Returns true only when an adapter exists and is fully on. A missing adapter is reported
        // on every call, while "disabled" is reported only on the change from enabled.
        if (btAdapter == null) {
            Config.commAsyncTask.send(context, 148, "Bluetooth adapter not found", true);
            isBluetoothEnabled = false;
            return false;
        } else if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
            isBluetoothEnabled = true;
            return true;
        } else {
            if (isBluetoothEnabled) {
                // notify if we go from enabled to disabled
                isBluetoothEnabled = false;
                NotificationCreator.updateNotification("Bluetooth is disabled", true);
                Config.commAsyncTask.send(context, 148, "Bluetooth is disabled", true);
            }
            return false;
        }
    }

    /**
     * Each early return leaves isAdvertising false, so a later call can retry. The two failures
     * that set isBeaconUnsupported end retries for good.
     */
    protected void startAdvertising() {
        if (!isAdvertising && !isBeaconUnsupported) {

            String trid = Config.getTRID();
            // Without a usable TRID it returns silently; the next call, for example after
            // Bluetooth comes back on, tries again.
            if (trid == null || trid.isEmpty() || trid.equals("unknown")) {
                return;
            }

            // ensure BT adapter is available
            if (!checkBluetooth()) {
                return;
            }

            if (BeaconTransmitter.checkTransmissionSupported(context) != BeaconTransmitter.SUPPORTED) {
                Config.commAsyncTask.send(context, 149, null, true);
                isBeaconUnsupported = true;    // only send this message once
                return;
            }

            Long trid_long;
            try {
                trid_long = Long.parseLong(trid);
            } catch (Exception e) {
                Config.commAsyncTask.send(context, 148, "Can't start beacon advertising: trid not numeric (" + trid + ")", true);
                isBeaconUnsupported = true;    // only send this message once
                return;
            }

            // The TRID becomes the beacon's first identifier in hex: "4660" gives "1234", so id1
            // is "0x1234".
            String uuid = Long.toHexString(trid_long);

            Beacon beacon = new Beacon.Builder()
                    .setId1("0x" + uuid) // the TRID in hex
                    .setId2("1")
                    .setTxPower(txPower)
                    .setManufacturer(0x0004)
                    .setDataFields(Arrays.asList(new Long[]{0l}))
                    .build();
            // The transmitter is created once and reused across stop/start cycles; it encodes with
            // the Eddystone-UID layout that the scanner decodes.
            if (beaconTransmitter == null) {
                beaconTransmitter = new BeaconTransmitter(context.getApplicationContext(), new BeaconParser().setBeaconLayout(EDDYSTONE_UID));
            }
            // Only LDK mode raises power and latency settings; otherwise the transmitter's
            // defaults apply.
            if (Config.isLDKVersion) {
                beaconTransmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
                beaconTransmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
            }
            // The outcome arrives later through this callback; both outcomes are only logged and
            // reported.
            beaconTransmitter.startAdvertising(beacon, new AdvertiseCallback() {
                @Override
                public void onStartFailure(int errorCode) {
                    Log.e(TAG, "Advertisement start failed with code: " + errorCode);
                    Config.commAsyncTask.send(context, 148, "Beacon advertiser failure: " + errorCode, true);
                }

                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    Log.i(TAG, "Advertisement start succeeded.");
                    Config.commAsyncTask.send(context, 148, "Beacon transmitting (p:" + txPower + "),Eddystone-UID," + uuid + ",1,2", true);
                }
            });

            // The flag is set when the request is made, not from the callback.
            isAdvertising = true;
        }
    }

    protected void stopAdvertising() {
        // Resets the flag so that startAdvertising can run again, for example when Bluetooth
        // returns.
        if (isAdvertising) {
            if (beaconTransmitter != null) {
                beaconTransmitter.stopAdvertising();
            }
            isAdvertising = false;
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        // Clearing first keeps a rebind from stacking duplicate monitor notifiers.
        beaconManager.removeAllMonitorNotifiers();

        if (Config.detectBeacons) {

            beaconMonitorNotifier = new BeaconMonitorNotifier(this);
            try {
                // A region with all identifiers null matches every beacon that the configured
                // parsers decode.
                beaconManager.startMonitoringBeaconsInRegion(new Region("BeaconMonitor", null, null, null));
                // The notifier is added inside the same try, so a failed monitoring start also
                // skips adding it.
                beaconManager.addMonitorNotifier(beaconMonitorNotifier);
            } catch (RemoteException e1) {
                QbitLogging.logMsg(TAG, "Beacon monitoring could not start", e1);
            }

            // listen for range events to get the actual distance
            beaconManager.removeAllRangeNotifiers();
            // Exactly one range notifier type is created, chosen by Config.isLDKVersion.
            if (Config.isLDKVersion) {
                beaconRangeNotifierMeraki = new BeaconRangeNotifierMeraki(this);
            } else {
                beaconRangeNotifier = new BeaconRangeNotifier(this);
            }
            try {
                beaconManager.startRangingBeaconsInRegion(new Region("BeaconRanger", null, null, null));
                if (Config.isLDKVersion) {
                    beaconManager.addRangeNotifier(beaconRangeNotifierMeraki);
                } else {
                    beaconManager.addRangeNotifier(beaconRangeNotifier);
                }
            } catch (RemoteException e) {
                QbitLogging.logMsg(TAG, "Beacon ranging could not start", e);
            }

        }
        // Advertising always starts after binding, whether or not detection is enabled.
        if (Config.transmitBeacon) {
            startAdvertising();
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds only if doStop has not already done so, unregisters the receiver and clears
        // isRunning. The isRunning reset lets doStart's guard pass for the restart below.
        super.onDestroy();
        if (beaconManager != null) {
            beaconManager.unbind(this);
        }
        getApplicationContext().unregisterReceiver(btReceiver);
        isRunning = false;

        if (Config.useBeacon) {// if we want beacon monitoring, make sure we keep it going
            doStart(context);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null so the service can only be started, never bound.
        return null;
    }
}
