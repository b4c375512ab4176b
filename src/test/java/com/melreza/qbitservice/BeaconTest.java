/*
 * Checks the beacon features of the app's BeaconService. Covered are detecting beacons, the enter,
 * exit, mute and proximity messages, the proximity warning and the beacon list, and recovery after
 * a restart. Also covered are the isLDKVersion parsing path and transmitting the device code as a
 * beacon while Bluetooth is switched off and on. Setup gives each test a fresh library singleton,
 * Bluetooth LE support and a bound scanning service. Tests then feed ranged beacons straight into
 * the service's notifiers.
 */
package com.melreza.qbitservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest extends AgentTestBase
{
    /**
     * Region with no identifiers, passed to the notifiers as the region the beacons were ranged
     * in.
     */
    private static final Region REGION = new Region("BeaconRanger", null, null, null);

    @Before
    public void bluetoothLe()
    {
        // the library's singleton belongs to the process: a new one for each test
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the library's distance model
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        // binding the library's scanning service gives its binder, as Android would
        Intent scanner = new Intent(app, org.altbeacon.beacon.service.BeaconService.class);
        IBinder binder = Robolectric.buildService(org.altbeacon.beacon.service.BeaconService.class, scanner).create().get().onBind(scanner);
        // Registering this binder for the scanner's component makes bindService calls for it
        // connect to the library's own service.
        shadowOf(app).setComponentNameAndServiceForBindService(scanner.getComponent(), binder);
    }

    private static Beacon beacon(String id1, int rssi)
    {
        // All beacons share id2, tx power and address, and the running-average RSSI equals rssi.
        // Tests therefore steer the computed distance through rssi alone; in the list test, -50
        // shows as CLOSE.
        return new Beacon.Builder().setId1(id1).setId2("1").setTxPower(-59).setRssi(rssi)
                .setRunningAverageRssi(rssi).setBluetoothAddress("00:11:22:33:44:55").build();
    }

    @Test
    public void beaconComingCloseAndLeavingIsReportedOnceStatesAreSavedAndSettingsStopTheService() throws Exception
    {
        runningWith("12345", "useBeacon=true\r\ndetectBeacons=true\r\n");
        assertTrue(BeaconService.isRunning);
        BeaconService service = BeaconService.beaconService;
        assertNotNull(service.beaconRangeNotifier);

        // The same beacon ranged twice at close range must produce one 140 message, which the
        // flush and count confirm. Its data starts with an empty field followed by the beacon id.
        service.beaconRangeNotifier.didRangeBeaconsInRegion(Arrays.asList(beacon("0x00112233445566778899", -50)), REGION);
        service.beaconRangeNotifier.didRangeBeaconsInRegion(Arrays.asList(beacon("0x00112233445566778899", -50)), REGION);
        assertTrue(server.waitFor(140, 10000).get("data").startsWith(",0x00112233445566778899,"));
        flushMessages();
        assertEquals(1, server.messages.stream().filter(m -> "140".equals(m.get("id"))).count());

        BeaconState state = BeaconState.getTrackedBeacons().iterator().next();
        // Moving lastRangeClose back by closeExitPeriod makes the beacon look unseen at close
        // range for that long, so the region exit reports it with id 144.
        state.lastRangeClose -= BeaconService.closeExitPeriod;
        service.beaconMonitorNotifier.didExitRegion(REGION);
        assertNotNull(server.waitFor(144, 10000));

        serverSettings("12345", "useBeacon=false\r\n");
        // Once the queued services run, settings with useBeacon=false stop the service and clear
        // its static instance.
        ConfigService.getConfigFromServer(app);
        runStartedServices();
        assertFalse(BeaconService.isRunning);
        assertNull(BeaconService.beaconService);

        restartProcess();
        // After the restart, the tracked beacon can only come back from the saved states, not from
        // memory.
        Config.initialize(app, false);
        BeaconState.loadBeaconStates();
        assertEquals("0x00112233445566778899", BeaconState.getTrackedBeacons().iterator().next().id);
    }

    @Test
    public void proximityWarningOpensOnceTheDashboardExistsAndMutesItsBeacons() throws Exception
    {
        // the ping sound, as the media framework would play it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ActivityController<Dashboard> dashboard = launchDashboardWith("useBeacon=true\r\ndetectBeacons=true\r\n");
        BeaconService service = BeaconService.beaconService;
        // While no dashboard exists, a close beacon starts no activity; once the dashboard is
        // launched again, a different close beacon does open BeaconProximityWarning.
        dashboard.pause().stop().destroy();
        service.beaconRangeNotifier.didRangeBeaconsInRegion(Arrays.asList(beacon("0x0a", -50)), REGION);
        assertNull(shadowOf(app).getNextStartedActivity());

        launchDashboard();
        service.beaconRangeNotifier.didRangeBeaconsInRegion(Arrays.asList(beacon("0x0b", -50)), REGION);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BeaconProximityWarning.class.getName(), started.getComponent().getClassName());
        ActivityController<BeaconProximityWarning> warning = Robolectric.buildActivity(BeaconProximityWarning.class, started).setup();
        // mp is a static field read by reflection; the sound must be playing once the warning is
        // set up.
        assertTrue(((MediaPlayer) ReflectionHelpers.getStaticField(BeaconProximityWarning.class, "mp")).isPlaying());
        warning.get().findViewById(R.id.btnOk).performClick();
        assertTrue(warning.get().isFinishing());

        // out of range and back: a new approach warns again, and this time is muted for 10 minutes
        BeaconState state = BeaconState.getTrackedBeacons().stream().filter(b -> b.id.equals("0x0b")).findFirst().get();
        state.lastRangeClose -= BeaconService.closeExitPeriod;
        // checkBeaconExits sees the aged lastRangeClose and treats the beacon as gone, so a far
        // reading followed by a close one counts as a new approach.
        service.beaconRangeNotifier.checkBeaconExits();
        service.beaconRangeNotifier.didRangeBeaconsInRegion(Arrays.asList(beacon("0x0b", -90)), REGION);
        service.beaconRangeNotifier.didRangeBeaconsInRegion(Arrays.asList(beacon("0x0b", -50)), REGION);
        warning = Robolectric.buildActivity(BeaconProximityWarning.class, shadowOf(app).getNextStartedActivity()).setup();
        warning.get().findViewById(R.id.btnMute).performClick();
        // Choosing the dialog's first item mutes the beacon. The 146 message is "0x0b," followed
        // by muteUntil in milliseconds, which substring(5) reads back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(warning.get().isFinishing());
        String mute = server.waitFor(146, 10000).get("data");
        assertTrue(mute, mute.startsWith("0x0b,"));
        assertEquals(state.muteUntil, Long.parseLong(mute.substring(5)));
        assertTrue(state.muteUntil > System.currentTimeMillis() + 9 * 60 * 1000);

        // Once the mute has passed, the next close reading sends 147 with the id and resets
        // muteUntil to 0.
        state.muteUntil = System.currentTimeMillis() - 1;
        service.beaconRangeNotifier.didRangeBeaconsInRegion(Arrays.asList(beacon("0x0b", -50)), REGION);
        assertEquals("0x0b", server.waitFor(147, 10000).get("data"));
        assertEquals(0, state.muteUntil);
    }

    private ActivityController<Dashboard> launchDashboardWith(String settings) throws Exception
    {
        serverSettings("12345", settings);
        managedConfig("12345", server.url(), false);
        ActivityController<Dashboard> dashboard = launchDashboard();
        runStartedServices();
        return dashboard;
    }

    @Test
    public void serviceThatTheSystemRestartsInANewProcessGoesOnDetecting() throws Exception
    {
        launchDashboardWith("useBeacon=true\r\ndetectBeacons=true\r\n");
        // the process ends, and with it the library's binding
        BeaconService.doStop();
        restartProcess();
        // The system recreates the service with no dashboard and no earlier start in this process.
        // It must load the stored code itself, as the trid 12345 on the 140 message shows.
        Robolectric.buildService(BeaconService.class).create().startCommand(0, 1);
        BeaconService.beaconService.beaconRangeNotifier.didRangeBeaconsInRegion(Arrays.asList(beacon("0x0a", -50)), REGION);
        assertEquals("12345", server.waitFor(140, 10000).get("trid"));
    }

    @Test
    public void beaconListFromTheMenuShowsBeaconsSeenInTheLastMinute() throws Exception
    {
        Dashboard dashboard = launchDashboardWith("useBeacon=true\r\ndetectBeacons=true\r\n").get();
        BeaconService service = BeaconService.beaconService;
        service.beaconRangeNotifier.didRangeBeaconsInRegion(Arrays.asList(beacon("0x0a", -50), beacon("0x0c", -75)), REGION);
        // Clears any activity starts that the ranging caused, so the next one taken is the list
        // opened from the menu.
        shadowOf(app).clearNextStartedActivities();

        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.action_beaconlist));
        BeaconList list = Robolectric.buildActivity(BeaconList.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvBeacons);
        assertEquals(2, rows.getAdapter().getItemCount());

        // Aging the lastUpdate of 0x0c by a minute puts it outside the list's window, and the next
        // ranging leaves the adapter with one row.
        BeaconState.getTrackedBeacons().stream().filter(b -> b.id.equals("0x0c")).findFirst().get().lastUpdate -= 60 * 1000;
        service.beaconRangeNotifier.didRangeBeaconsInRegion(Arrays.asList(beacon("0x0a", -50)), REGION);
        // Measuring and laying out the RecyclerView creates its row views, so getChildAt(0) has a
        // view to read.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getAdapter().getItemCount());
        String row = ((TextView) rows.getChildAt(0).findViewById(R.id.tvBeaconListID)).getText().toString();
        assertTrue(row, row.startsWith("0x0a\r\nRange: CLOSE"));
    }

    @Test
    public void ldkVersionDecodesIBeaconsAndReportsOnlyTheFixedUuidAndOpensThePortal() throws Exception
    {
        // With isLDKVersion set, the dashboard opens FMPortalView when it is launched again.
        launchDashboardWith("useBeacon=true\r\ndetectBeacons=true\r\nisLDKVersion=true\r\n");
        launchDashboard();
        assertEquals(FMPortalView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // an iBeacon advertisement with the Meraki UUID, decoded by the parsers that the service set
        byte[] scan = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
                0x13, 0x22, 0x06, (byte) 0xe8, 0x67, (byte) 0xaa, 0x45, (byte) 0xf5,
                (byte) 0xae, (byte) 0xbf, 0x5a, (byte) 0xa4, 0x58, (byte) 0x83, 0x08, (byte) 0x9c, 0, 1, 0, 2, (byte) 0xc5};
        // Each parser the service registered tries the scan bytes in turn, and the first one that
        // decodes them gives the beacon.
        Beacon meraki = null;
        for (BeaconParser parser : BeaconManager.getInstanceForApplication(app).getBeaconParsers())
            if (meraki == null)
                meraki = parser.fromScanData(scan, -50, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), 0);
        assertNotNull(meraki);
        // Of the two beacons ranged, only the one decoded from the scan is reported on 145, as
        // JSON with its address, rssi, average rssi and distance. The other beacon, with its
        // UUID-style id1, is left out.
        BeaconService.beaconService.beaconRangeNotifierMeraki.didRangeBeaconsInRegion(Arrays.asList(
                meraki, beacon("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", -50)), REGION);
        assertEquals("{\"aps\":[{\"mac\":\"00:11:22:33:44:55\",\"rssi\":-50.0,\"avgrssi\":-50.0,\"dist\":0.2}]}",
                server.waitFor(145, 10000).get("data"));
    }

    /** Bluetooth switched, as Android announces it. */
    private void bluetooth(int state)
    {
        // The broadcast has no state extra, so the adapter's state is set first and anything that
        // reads it sees the new value.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(state);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle();
    }

    /** Bluetooth on, on hardware that can advertise. */
    private static BluetoothAdapter advertisingBluetooth()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        // Android hands out a Bluetooth LE advertiser only when multiple advertisement is
        // supported, so this is set for transmitting to start.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        return adapter;
    }

    @Test
    public void transmitsTheTridAndReportsBluetoothOffAndOn() throws Exception
    {
        BluetoothAdapter adapter = advertisingBluetooth();
        launchDashboardWith("useBeacon=true\r\ntransmitBeacon=true\r\n");
        assertTrue(BeaconService.isAdvertising);
        // 12345 in hexadecimal is 3039, which the status reports and which the two bytes 0x30 and
        // 0x39 near the end of the advertised service data hold.
        assertEquals("Beacon transmitting (p:-59),Eddystone-UID,3039,1,2", server.waitFor(148, 10000).get("data"));
        byte[] frame = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceData().values().iterator().next();
        assertEquals(0x30, frame[frame.length - 8]);
        assertEquals(0x39, frame[frame.length - 7]);
        // Cleared so each following wait matches only the message for that Bluetooth change.
        server.messages.clear();

        bluetooth(BluetoothAdapter.STATE_OFF);
        assertEquals("Bluetooth has been disabled", server.waitFor(148, 10000).get("data"));
        assertFalse(BeaconService.isAdvertising);
        server.messages.clear();
        bluetooth(BluetoothAdapter.STATE_ON);
        assertEquals("Bluetooth has been enabled", server.waitFor(148, 10000).get("data"));
        assertTrue(BeaconService.isAdvertising);
    }

    @Test
    public void bluetoothBackOnAdvertisesNothingWhileOnlyDetecting() throws Exception
    {
        advertisingBluetooth();
        launchDashboardWith("useBeacon=true\r\ndetectBeacons=true\r\n");
        bluetooth(BluetoothAdapter.STATE_OFF);
        bluetooth(BluetoothAdapter.STATE_ON);
        // Bluetooth coming back on restarts advertising only when transmitBeacon is set.
        assertFalse(BeaconService.isAdvertising);
    }

    @Test
    public void deviceThatCannotTransmitSays149Once() throws Exception
    {
        // Without Bluetooth LE support transmitting cannot start, and two off/on cycles must still
        // leave a single 149 message.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        launchDashboardWith("useBeacon=true\r\ntransmitBeacon=true\r\n");
        for (int i = 0; i < 2; i++)
        {
            bluetooth(BluetoothAdapter.STATE_OFF);
            bluetooth(BluetoothAdapter.STATE_ON);
        }
        flushMessages();
        assertEquals(1, server.messages.stream().filter(m -> "149".equals(m.get("id"))).count());
        assertFalse(BeaconService.isAdvertising);
    }
}
