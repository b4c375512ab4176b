/*
 * Checks end to end how the device gets its activation code and settings: typed on the activation
 * screen, handed over as managed configuration, or fetched by the hourly alarm. Also checks that
 * messages queued while offline reach the server once the network returns. Each test drives real
 * activities, broadcasts and services through the base class, then reads the results from Config,
 * the views, stored files and the server's received messages.
 */
package com.melreza.qbitservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AgentTestBase
{
    /**
     * Starts the activation screen from the intent that the menu click produced, types the code
     * and presses activate. It then drains the main looper so the click's work is done before the
     * caller checks anything.
     */
    private ActivateCodeActivity typeCode(Dashboard dashboard, String code)
    {
        shadowOf(dashboard).clickMenuItem(R.id.activate);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        ActivateCodeActivity activity = Robolectric.buildActivity(ActivateCodeActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.txtEnterActivationCode)).setText(code);
        activity.findViewById(R.id.btnActivate).performClick();
        idle();
        return activity;
    }

    @Test
    public void activateWithTypedCodeFetchesSettings() throws Exception
    {
        // The device starts activated as 12345 with gpsTime 60, while the server holds other
        // settings for 777. After 777 is typed, the fetched values must win: gpsTime 120, and the
        // start button hidden by showGpsButtons=false.
        Dashboard dashboard = runningWith("12345", "gpsTime=60\r\n");
        serverSettings("777", "showGpsButtons=false\r\ngpsTime=120\r\n");
        typeCode(dashboard, "777");
        // Typing the code only queues the settings service; it runs here and is waited for before
        // the asserts.
        runStartedServices();

        assertTrue(Config.isActivated);
        assertEquals("777", Config.getTRID());
        assertEquals("Activated: ", ((TextView) dashboard.findViewById(R.id.txtActivationLabel)).getText().toString());
        assertEquals("777", ((TextView) dashboard.findViewById(R.id.txtActivationCode)).getText().toString());
        assertEquals(120, Config.gpsTime);
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.btnStartGPS).getVisibility());
    }

    @Test
    public void emptyCodeLeavesTheDeviceAsItWasAndUnknownCodeGetsNoSettings() throws Exception
    {
        Dashboard dashboard = runningWith("12345", "gpsTime=60\r\n");
        typeCode(dashboard, "");
        assertEquals("12345", Config.getTRID());
        assertTrue(runStartedServices().stream().noneMatch(service -> service instanceof ConfigService));

        // No 999.cfg exists on the server, so the fetch brings nothing. The code is still taken,
        // and the settings file saved for 12345 stays as it was.
        typeCode(dashboard, "999");
        assertTrue(runStartedServices().stream().anyMatch(service -> service instanceof ConfigService));
        assertEquals("999", Config.getTRID());
        assertEquals("gpsTime=60\r\n", FileOps.readConfigFromFile(app));
    }

    @Test
    public void managedConfigChangeActivatesOnItsServer() throws Exception
    {
        serverSettings("12345", "gpsTime=30\r\n");
        serverSettings("54321", "gpsTime=90\r\n");
        managedConfig("12345", server.url(), false);
        launchDashboard();
        runStartedServices();
        assertEquals(30, Config.gpsTime);

        // The second configuration names the same server with data-usage reporting on. The
        // restrictions-changed broadcast makes the app reread it, activate as 54321 and fetch that
        // code's gpsTime of 90.
        managedConfig("54321", server.url(), true);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        idle();
        runStartedServices();

        assertEquals("54321", Config.getTRID());
        assertEquals(server.url(), Config.getServer());
        assertTrue(Config.useDataUsageReporting);
        assertEquals(90, Config.gpsTime);
    }

    @Test
    public void settingsAreAppliedSavedAndLoadedAfterRestart() throws Exception
    {
        // The yard entry yields a center with latitude 47.0, and the six coordinates of the lot
        // entry yield a three-point polygon.
        serverSettings("12345", "reportLocations=true\r\ngpsTime=45\r\ngpsTimeWifi=600\r\nuseDuress=true\r\n"
                + "geozone=yard,1,100,47.0,8.0\r\ngeozone=lot,0,0,1.0,1.0,1.0,2.0,2.0,2.0\r\n");
        managedConfig("12345", server.url(), false);
        launchDashboard();
        runStartedServices();
        assertTrue(Config.reportLocations);
        assertTrue(Config.isGpsRunning);
        assertEquals(45, Config.gpsTimeCurrent);
        assertEquals(2, Geozone.geozonesList.size());
        assertEquals("yard", Geozone.geozonesList.get(0).gcID);
        assertEquals(47.0, Geozone.geozonesList.get(0).center.lat, 0);
        assertEquals(3, Geozone.geozonesList.get(1).polygon.size());

        // After the restart, gotConfig is false because nothing was fetched in this process. The
        // code, the times, the duress flag and both geozones must come back from what the first
        // fetch saved.
        restartProcess();
        Config.initialize(app, false);
        assertFalse(Config.gotConfig);
        assertEquals("12345", Config.getTRID());
        assertEquals(45, Config.gpsTime);
        assertEquals(600, Config.gpsTimeWifi);
        assertTrue(Config.useDuress);
        assertEquals(2, Geozone.geozonesList.size());
    }

    @Test
    public void timerFetchesSettings() throws Exception
    {
        serverSettings("12345", "gpsTime=30\r\n");
        managedConfig("12345", server.url(), false);
        launchDashboard();
        runStartedServices();
        serverSettings("12345", "gpsTime=75\r\n");

        // The dashboard scheduled the hourly alarm; sending its PendingIntent directly acts as a
        // delivery, and by then the server holds gpsTime 75 in place of 30.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        alarm.operation.send();
        idle();
        runStartedServices();
        assertEquals(75, Config.gpsTime);
    }

    @Test
    public void messagesSentOfflineAreSentWhenBackOnline() throws Exception
    {
        runningWith("12345", "");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // With no active network, the low-battery message (id 84) must go to the cache file
        // instead of the server. The loop polls for up to ten seconds because the write is not
        // finished when the looper goes idle.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        long end = System.currentTimeMillis() + 10000;
        while (!FileOps.readCacheFromFile(app).toString().contains("id=84") && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(FileOps.readCacheFromFile(app).toString().contains("id=84"));
        assertNull(server.waitFor(84, 0));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network and announcing it makes the app resend the cached message. After
        // the flush, the cache file must be gone.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNotNull(server.waitFor(84, 10000));
        flushMessages();
        assertFalse(new File(app.getFilesDir(), Config.qbitCacheFilePath).exists());
    }
}
