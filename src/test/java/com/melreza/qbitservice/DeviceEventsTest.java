/*
 * Robolectric tests of how the running service reports device events to the test server. They
 * cover location fixes and geozones, GPS provider state, Wi-Fi connect and disconnect, per-app
 * data usage, airplane mode, battery, screen, power and significant motion. Each test starts the
 * app with settings, fires the event through a shadow or a broadcast, and lets idle run the queued
 * work. It then waits for a message of a given id on the server and checks its data or the Config
 * statics it changes. Network counters and trigger sensors come from the shadows this class
 * installs.
 */
package com.melreza.qbitservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowNetworkStatsManager.class, ShadowNetworkStatsManager.ShadowStats.class,
        ShadowTriggerSensorManager.class})
public class DeviceEventsTest extends AgentTestBase
{
    // Stamps the fix with both the current wall time and the current elapsed realtime, so it
    // carries the clock readings of a fix taken now.
    private static Location fix(double lat, double lng)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void gpsFixesAreReportedWithGeozoneEntryAndExit() throws Exception
    {
        runningWith("12345", "reportLocations=true\r\ngeozone=yard,1,100,47.0,8.0\r\n");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // The first fix lies on the zone's coordinates. It yields a location report with those
        // values and an entry report naming yard.
        shadowOf(locationManager).simulateLocation(fix(47.0, 8.0));
        idle();
        Map<String, String> location = server.waitFor(10, 10000);
        assertEquals("47.0", location.get("lat"));
        assertEquals("8.0", location.get("lng"));
        assertEquals("yard", server.waitFor(65, 10000).get("data"));

        // Advances the main looper by one configured GPS interval before the next fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Config.gpsTime));
        // This fix is 0.01 degrees of latitude north, about 1.1 km away, and it is expected to
        // produce the exit report for yard.
        shadowOf(locationManager).simulateLocation(fix(47.01, 8.0));
        idle();
        assertEquals("yard", server.waitFor(66, 10000).get("data"));
    }

    @Test
    public void gpsSwitchedOffIsReported() throws Exception
    {
        runningWith("12345", "reportLocations=true\r\n");
        // Disabling the GPS provider in the shadow alone makes the service report "GPS off".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals("GPS off", server.waitFor(48, 10000).get("data"));
    }

    /** The device joins the "depot" network, as Android announces it. */
    private void wifiConnected()
    {
        wifiConnected("depot");
    }

    /** A null name: one that Android withholds. */
    private void wifiConnected(String ssid)
    {
        // A new ShadowWifiInfo has no SSID, so a null name leaves the reported "<unknown ssid>" in
        // place. The BSSID is always set.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (ssid != null)
            shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiInfo).setBSSID("00:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // The connection info is set before the broadcast is sent and before idle runs its
        // receivers.
        app.sendBroadcast(wifiState(NetworkInfo.DetailedState.CONNECTED));
        idle();
    }

    private static Intent wifiState(NetworkInfo.DetailedState state)
    {
        // Builds a Wi-Fi NetworkInfo with subtype 0, marked available, and connected only for the
        // CONNECTED state.
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
    }

    @Test
    public void wifiConnectAndDisconnectAreReportedAndSwitchTheGpsInterval() throws Exception
    {
        runningWith("12345", "reportLocations=true\r\ngpsTime=60\r\ngpsTimeWifi=300\r\n");
        wifiConnected();
        // The SSID is reported in quotes, followed by a comma and the BSSID. The GPS interval
        // switches to gpsTimeWifi, 300, while reporting keeps running.
        assertEquals("\"depot\",00:11:22:33:44:55", server.waitFor(45, 10000).get("data"));
        assertEquals(300, Config.gpsTimeCurrent);
        assertTrue(Config.isGpsRunning);

        app.sendBroadcast(wifiState(NetworkInfo.DetailedState.DISCONNECTED));
        idle();
        // The disconnect reports the same network and returns the interval to gpsTime, 60.
        assertEquals("\"depot\",00:11:22:33:44:55", server.waitFor(46, 10000).get("data"));
        assertEquals(60, Config.gpsTimeCurrent);
        assertNull("no data usage report while that is off", server.waitFor(130, 0));

        // a network whose name Android withholds: its disconnect is reported as well
        server.messages.clear();
        wifiConnected(null);
        assertEquals(300, Config.gpsTimeCurrent);
        app.sendBroadcast(wifiState(NetworkInfo.DetailedState.DISCONNECTED));
        idle();
        // The disconnect of the unnamed network carries "<unknown ssid>" with the BSSID.
        assertEquals("<unknown ssid>,00:11:22:33:44:55", server.waitFor(46, 10000).get("data"));
        assertEquals(60, Config.gpsTimeCurrent);
    }

    @Test
    public void dataUsageIsReportedOnWifiConnectWhileReportingIsOn() throws Exception
    {
        // publish must come first, because it clears the shared counters and ranges and registers
        // the stats service.
        ShadowNetworkStatsManager.publish();
        // Each row is {uid, rx, tx}. Here uid 10077 received 5000 and sent 700 bytes on Wi-Fi, and
        // received 300 and sent 20 on mobile.
        ShadowNetworkStatsManager.counters.put(ConnectivityManager.TYPE_WIFI, Arrays.asList(new long[] {10077, 5000, 700}));
        ShadowNetworkStatsManager.counters.put(ConnectivityManager.TYPE_MOBILE, Arrays.asList(new long[] {10077, 300, 20}));
        // Maps the uid to a package name, which appears as both id and app in the report.
        shadowOf(app.getPackageManager()).setPackagesForUid(10077, "com.example.maps");
        // Unlike the other tests, the third managedConfig argument is true here. The Wi-Fi connect
        // below then leads to the usage report.
        managedConfig("12345", server.url(), true);
        launchDashboard();
        runStartedServices();
        wifiConnected();
        String report = server.waitFor(130, 10000).get("data");
        // The Wi-Fi and mobile rows for the same uid merge into one entry: rxw and txw come from
        // Wi-Fi, rxm and txm from mobile, and q holds the uid.
        assertTrue(report, report.contains("{\"id\":\"com.example.maps\",\"app\":\"com.example.maps\",\"q\":10077,"
                + "\"rxw\":5000,\"txw\":700,\"rxm\":300,\"txm\":20}"));
        // The first report starts at time 0.
        assertTrue(report, report.startsWith("{\"startTime\":0,"));
        // The end time of the first queried range is stored in preferences under
        // PREF_LASTNETWORKDATA.
        assertEquals(Long.toString(ShadowNetworkStatsManager.queriedRanges.get(0)[1]),
                app.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE).getString(BaseConfig.PrefEnums.PREF_LASTNETWORKDATA.name(), null));
    }

    @Test
    public void airplaneModeIsReported() throws Exception
    {
        runningWith("12345", "");
        // Both broadcasts are queued before idle. A state of true is reported as radio off and
        // false as radio on, each under its own id.
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        idle();
        assertEquals("Device radio off.", server.waitFor(42, 10000).get("data"));
        assertEquals("Device radio on.", server.waitFor(43, 10000).get("data"));
    }

    @Test
    public void batteryLowAndOkayAreReportedWithLevelAndHealth() throws Exception
    {
        runningWith("12345", "");
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        idle();
        // The low and okay broadcasts each send message 84. After flushing, exactly two such
        // messages have reached the server.
        assertEquals("57,2", server.waitFor(84, 10000).get("data"));
        flushMessages();
        assertEquals(2, server.messages.stream().filter(m -> "84".equals(m.get("id"))).count());
    }

    @Test
    public void screenOffAndOnAreReportedUnderDuress() throws Exception
    {
        runningWith("12345", "useDuress=true\r\n");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals("Screen off", server.waitFor(70, 10000).get("data"));
        assertEquals("Screen on", server.waitFor(71, 10000).get("data"));
    }

    @Test
    public void powerChangesAreReportedAndTheDashboardReportsThePowerSource() throws Exception
    {
        runningWith("12345", "gpsTime=60\r\n");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertEquals("Power connected", server.waitFor(80, 10000).get("data"));
        // waitFor with 0 returns null at once while no message 81 has arrived, which shows that
        // connecting power alone sends no disconnect report.
        assertNull(server.waitFor(81, 0));

        launchDashboard();
        // Launching the dashboard sends a power-source report, which the test expects to read as
        // disconnected.
        assertEquals("Power disconnected", server.waitFor(81, 10000).get("data"));
    }

    @Test
    public void motionStartsGpsReportingAndArmsTheSensorAgain() throws Exception
    {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds a significant-motion sensor so the service has one to arm.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_SIGNIFICANT_MOTION));
        runningWith("12345", "reportLocations=true\r\nuseMotionSensor=true\r\n");
        // Keeps the listener that the service registered, then stops GPS and clears the captured
        // field. The final assertion therefore shows a fresh registration.
        TriggerEventListener listener = ShadowTriggerSensorManager.triggerListener;
        assertTrue(TriggerListener.isListening);
        QbitService.stopGPSReceiver();
        ShadowTriggerSensorManager.triggerListener = null;

        // A trigger starts GPS reporting and registers the same listener again.
        listener.onTrigger(null);
        assertTrue(Config.isGpsRunning);
        assertSame(listener, ShadowTriggerSensorManager.triggerListener);
    }

    @Test
    public void settingsThatArriveAfterBgServiceStartedSwitchFmMessagesDuressAndMotion() throws Exception
    {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_SIGNIFICANT_MOTION));
        serverSettings("12345", "useFMAppMessages=true\r\nuseDuress=true\r\nreportLocations=true\r\nuseMotionSensor=true\r\n");
        managedConfig("12345", server.url(), false);
        launchDashboard();
        // as on Android, BGService starts while the fetch still waits for its answer
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(ConfigService.class.getName(), fetch.getComponent().getClassName());
        runStartedServices();
        assertFalse(TriggerListener.isListening);
        // Starting the held fetch delivers the settings to the already running service, which then
        // forwards FM messages, reports the screen under duress and arms motion.
        app.startService(fetch);
        runStartedServices();

        app.sendBroadcast(new Intent("com_melreza_qbitservice_FM_HOS_DRIVING"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNotNull(server.waitFor(90, 10000));
        assertNotNull(server.waitFor(70, 10000));
        assertTrue(TriggerListener.isListening);

        // a later fetch that turns duress off: the screen is no longer reported
        serverSettings("12345", "useDuress=false\r\n");
        // A later fetch replaces the settings. Clearing the messages and flushing before the
        // zero-wait check ensures no screen-off report is still pending.
        ConfigService.getConfigFromServer(app);
        runStartedServices();
        server.messages.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        flushMessages();
        assertNull(server.waitFor(70, 0));
    }
}
