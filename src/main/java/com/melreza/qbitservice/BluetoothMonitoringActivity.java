/*
 * Drives classic Bluetooth discovery from an activity using two static, address-keyed tables.
 * btDevices holds every device currently counted as present; thisScanDevices collects those seen
 * in the running pass. The receiver registered in onCreate fills both on each find and empties the
 * pass table when a pass starts. When a pass finishes, it removes from btDevices any address that
 * pass missed, then schedules the next startListening. doStart opens the activity once per
 * isRunning cycle.
 */
package com.melreza.qbitservice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Runs classic Bluetooth discovery over and over. It logs devices when first found and when lost,
 * and restarts discovery 5 s after each pass ends, until the activity is destroyed.
 */
public class BluetoothMonitoringActivity extends Activity {
    protected static final String TAG = "BTMonitoringActivity"; // log tag
    public static boolean isRunning = false;
    public static Context context;
    public static BluetoothAdapter mBluetoothAdapter;

    private static Hashtable<String, BluetoothDevice> btDevices = new Hashtable<>(); // BT devices seen so far
    private static Hashtable<String, BluetoothDevice> thisScanDevices = new Hashtable<>(); // BT devices seen in the current scan

    // handles the discovery events
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Short.MIN_VALUE stands in when the broadcast carries no RSSI.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                String address = device.getAddress();
                if (address != null) {
                    // Only the first sighting is logged. A device then stays in btDevices across
                    // passes until a pass fails to find it.
                    if (!btDevices.containsKey(address)) {
                        btDevices.put(address, device);
                        Log.i(TAG, "Discovered BT device: " + name + " / " + address + " / " + rssi);
                    }
                    if (!thisScanDevices.containsKey(address)) {
                        thisScanDevices.put(address, device);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Resetting at pass start means a device counts as present only if found during
                // this pass.
                thisScanDevices.clear();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Keys are gathered first and removed in a second loop, because removing from
                // btDevices while iterating its key set would throw
                // ConcurrentModificationException.
                ArrayList<String> killKeys = new ArrayList<>();
                for (String key : btDevices.keySet()) {
                    if (!thisScanDevices.containsKey(key)) {
                        BluetoothDevice device = btDevices.get(key);
                        Log.i(TAG, "Lost BT device: " + device.getName() + " / " + device.getAddress());
                        killKeys.add(key);
                    }
                }
                for (String key : killKeys) {
                    btDevices.remove(key);
                }
                thisScanDevices.clear();
                // The Handler is bound to the thread running onReceive. After 5 s the callback
                // exits if the activity is gone, and cancels any discovery started meanwhile
                // before beginning a new pass.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        if (mBluetoothAdapter.isDiscovering()) {
                            mBluetoothAdapter.cancelDiscovery();
                        }
                        startListening();
                    }
                }, 5 * 1000); // 5 seconds

            }
        }
    };

    public static void doStart(Context ctx) {
        // The guard stops a second activity from being launched until onDestroy clears isRunning.
        if (!isRunning) {
            Log.i(TAG, "Activity starting");
            isRunning = true;
            context = ctx;
            Intent intent = new Intent(ctx, BluetoothMonitoringActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ctx.startActivity(intent);
        } else {
            Log.i(TAG, "Activity already started");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before the first pass starts, so that pass's start and finish events are
        // received and the loop keeps going.
        registerReceiver(mReceiver, filter);

        startListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the receiver gone, no further finish events arrive and no new delay is scheduled; a
        // callback already pending exits through isDestroyed.
        unregisterReceiver(mReceiver);
        isRunning = false;
    }

    /**
     * Starts one asynchronous pass; its results come back only through mReceiver.
     */
    protected void startListening() {
        mBluetoothAdapter.startDiscovery();
    }
}
