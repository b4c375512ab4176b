/*
 * Shared harness for the app's Robolectric tests. Before each test it resets the app's static
 * state, grants permissions, sets up external storage and a sticky battery status, and starts a
 * DeviceServer on a temporary folder. Tests then write settings files per code, set managed
 * configuration, launch the dashboard and run whatever services the app queued. restartProcess
 * resets the statics again to act as a new process, while files on disk survive.
 */
package com.melreza.qbitservice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;


import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.DeviceServer;

/**
 * Runs the app as Android would, against the stand-in server started on a free local port.
 * The app keeps its state in statics, which outlive a test in Robolectric's sandbox: each test
 * starts from the values they had when their classes were loaded.
 */
public abstract class AgentTestBase
{
    /**
     * The server's settings and download files live here; JUnit deletes the folder after each
     * test.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    protected Application app;
    protected DeviceServer server;

    /**
     * Classes whose static fields resetStatics restores; a class left out would carry its state
     * from one test into the next.
     */
    private static final Class<?>[] STATEFUL = {BaseConfig.class, BaseConfigService.class, BGService.class,
            BeaconService.class, BeaconState.class, BeaconList.class, BeaconProximityWarning.class,
            BaseDashboard.class, FMAppMessageReceiver.class, FMPortalView.class, AppConfig.class,
            TriggerListener.class, NotificationCreator.class, Geozone.class, BluetoothMonitoringActivity.class,
            FileProvider.class /* its cache of the storage folders */};
    /**
     * Non-final statics as they were at the first reset, before any test changed them, keyed by
     * field.
     */
    private static Map<Field, Object> initialValues;

    @Before
    public void startHost() throws Exception
    {
        // Runs first so the app, as it starts, sees nothing the previous test left in statics.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on Android, the public folders (Downloads) lie in the external storage
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // the battery status that Android keeps as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        // Port 0 lets the server take any free port; tests reach it through server.url().
        server = new DeviceServer(serverFolder(), 0);
    }

    /** The stand-in server's folder, with its settings files. */
    protected Path serverFolder()
    {
        return serverFolder.getRoot().toPath();
    }

    @After
    public void stopHost()
    {
        server.stop();
        // the app's crash handler belongs to its process
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The app's process ends and starts again: only what it stored is left. */
    protected static void restartProcess() throws Exception
    {
        resetStatics();
    }

    private static void resetStatics() throws Exception
    {
        // The first call records the values instead of restoring them, so it must happen before
        // the app runs.
        boolean first = initialValues == null;
        if (first)
            initialValues = new HashMap<>();
        for (Class<?> c : STATEFUL)
        {
            for (Field f : c.getDeclaredFields())
            {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) || f.isSynthetic())
                    continue;
                f.setAccessible(true);
                Object value = f.get(null);
                // Collections and maps are emptied in place, even in final fields, because their
                // content is the state; other finals are left alone.
                if (value instanceof Collection)
                    ((Collection<?>) value).clear();
                else if (value instanceof Map)
                    ((Map<?, ?>) value).clear();
                else if (!Modifier.isFinal(mod))
                {
                    // For example, a non-final boolean that was false at the first reset and set
                    // true during a test is put back to false here.
                    if (first)
                        initialValues.put(f, value);
                    else
                        f.set(null, initialValues.get(f));
                }
            }
        }
        // read when the class loads, as in a new process
        BeaconService.btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Stores the server's settings for a code, as the device-management server would hold them. */
    protected void serverSettings(String code, String settings) throws Exception
    {
        // The file name is the code plus .cfg, so each activation code has its own settings on the
        // server.
        Files.write(serverFolder().resolve(code + ".cfg"), settings.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Activated by the managed configuration with the server holding these settings for the code;
     * the dashboard is launched and the services it asks for run.
     */
    protected Dashboard runningWith(String code, String settings) throws Exception
    {
        serverSettings(code, settings);
        managedConfig(code, server.url(), false);
        Dashboard dashboard = launchDashboard().get();
        runStartedServices();
        return dashboard;
    }

    /** Hands the app its managed configuration, as a device-management app would. */
    protected void managedConfig(String activationCode, String serverURL, boolean reportDataUsage)
    {
        Bundle restrictions = new Bundle();
        restrictions.putString("activationCode", activationCode);
        restrictions.putString("serverURL", serverURL);
        restrictions.putBoolean("reportDataUsage", reportDataUsage);
        RestrictionsManager manager = (RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE);
        shadowOf(manager).setApplicationRestrictions(restrictions);
    }

    /** The launcher starting the dashboard. */
    protected ActivityController<Dashboard> launchDashboard()
    {
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        idle();
        return controller;
    }

    /** Creates and starts each service that the app asked for, as the system would; returns them. */
    protected List<Service> runStartedServices() throws Exception
    {
        List<Service> services = new ArrayList<>();
        Intent intent;
        int startId = 1;
        // Drains the queue of service starts, including starts a service queues while starting, so
        // one call runs a whole chain; startId counts up within each call.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            ComponentName component = intent.getComponent();
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(component.getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass, intent).create();
            controller.startCommand(0, startId++);
            services.add(controller.get());
            // A ConfigService fetch runs in the background, so the loop waits for it before idling
            // and taking the next start, which lets it see services queued by the new settings.
            if (controller.get() instanceof ConfigService)
                waitForConfigFetch();
            idle();
        }
        return services;
    }

    private void waitForConfigFetch() throws Exception
    {
        // gettingConfig is read by reflection. The wait ends when it turns false or after ten
        // seconds, whichever comes first, and does not fail on timeout.
        Field gettingConfig = BaseConfigService.class.getDeclaredField("gettingConfig");
        gettingConfig.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (gettingConfig.getBoolean(null) && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        idle();
    }

    protected static void idle()
    {
        // Runs the tasks that are due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every message sent so far has been handled. */
    protected void flushMessages() throws Exception
    {
        // Relies on messages leaving in order, so the arrival of id 999 means the earlier ones
        // have gone.
        Config.commAsyncTask.send(app, 999, "flush", false);
        server.waitFor(999, 10000);
    }
}
