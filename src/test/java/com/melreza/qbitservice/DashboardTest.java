package com.melreza.qbitservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AgentTestBase
{
    private static String text(Dashboard dashboard, int id)
    {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsDeviceActivationAndPortalButtonAndStartsService() throws Exception
    {
        serverSettings("12345", "openFMPortalView=true\r\nshowGpsButtons=true\r\n");
        managedConfig("12345", server.url());
        ActivityController<Dashboard> controller = launchDashboard();
        Dashboard dashboard = controller.get();

        assertTrue(runStartedServices().stream().anyMatch(service -> service instanceof BGService));
        controller.recreate();
        dashboard = controller.get();

        assertEquals("Version: 2.0.0.69", text(dashboard, R.id.appVersion));
        assertEquals(Build.MANUFACTURER + " / " + Build.MODEL, text(dashboard, R.id.deviceInfoCode));
        assertEquals("Activated: ", text(dashboard, R.id.txtActivationLabel));
        assertEquals("12345", text(dashboard, R.id.txtActivationCode));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btnOpenWebPortal).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btnStartGPS).getVisibility());
    }

    @Test
    public void gpsButtonsStartAndStopReporting() throws Exception
    {
        managedConfig("12345", server.url());
        Dashboard dashboard = launchDashboard().get();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        dashboard.findViewById(R.id.btnStartGPS).performClick();
        idle();
        assertTrue(Config.isGpsRunning);
        assertEquals(1, shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).size());
        assertFalse(dashboard.findViewById(R.id.btnStartGPS).isEnabled());
        assertTrue(dashboard.findViewById(R.id.btnStopGPS).isEnabled());
        assertEquals("Starting location reporting (manual)", text(dashboard, R.id.txtStatus));
        assertEquals("Starting location reporting (manual)", server.waitFor(30, 10000).get("data"));

        dashboard.findViewById(R.id.btnStopGPS).performClick();
        idle();
        assertFalse(Config.isGpsRunning);
        assertTrue(shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(dashboard.findViewById(R.id.btnStartGPS).isEnabled());
    }
}
