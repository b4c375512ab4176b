/*
 * Robolectric tests of the dashboard activity and the screens it opens. Each test starts the app
 * against the test server with an activation code and settings. It then drives the UI, menu,
 * broadcasts or touch events and checks the views, the started intents, the static Config fields
 * and the messages the server received. The base class supplies app, server, idle, runningWith,
 * launchDashboard, runStartedServices and restartProcess. Per-process memory figures come from
 * ShadowMemoryActivityManager, which this class installs.
 */
package com.melreza.qbitservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowMemoryActivityManager.class)
public class DashboardTest extends AgentTestBase
{
    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the layout lacks the id.
     */
    private static String text(Dashboard dashboard, int id)
    {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsDeviceActivationAndPortalButtonAndStartsService() throws Exception
    {
        serverSettings("12345", "openFMPortalView=true\r\nshowGpsButtons=true\r\n");
        managedConfig("12345", server.url(), false);
        ActivityController<Dashboard> controller = launchDashboard();
        Dashboard dashboard = controller.get();

        // Stops the BGService that the first launch started, then recreates the activity. The next
        // assertion holds only if the recreated dashboard starts BGService again.
        runStartedServices().stream().filter(service -> service instanceof BGService).findFirst().get().onDestroy();
        controller.recreate();
        dashboard = controller.get();
        assertTrue(runStartedServices().stream().anyMatch(service -> service instanceof BGService));

        // The manufacturer/model line and the activation code come from the running app, and the
        // code matches the one passed to managedConfig.
        assertEquals("Version: 2.0.0.69", text(dashboard, R.id.appVersion));
        assertEquals(Build.MANUFACTURER + " / " + Build.MODEL, text(dashboard, R.id.deviceInfoCode));
        assertEquals("Activated: ", text(dashboard, R.id.txtActivationLabel));
        assertEquals("12345", text(dashboard, R.id.txtActivationCode));
        // Both buttons are visible because the server settings set openFMPortalView and
        // showGpsButtons to true.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btnOpenWebPortal).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btnStartGPS).getVisibility());
    }

    @Test
    public void gpsButtonsStartAndStopReporting() throws Exception
    {
        managedConfig("12345", server.url(), false);
        // Two dashboards exist at once, and the older one is destroyed only after the newer one is
        // up. The clicks below therefore act on the surviving instance after the other's teardown.
        ActivityController<Dashboard> older = launchDashboard();
        Dashboard dashboard = launchDashboard().get();
        older.pause().stop().destroy();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        dashboard.findViewById(R.id.btnStartGPS).performClick();
        idle();
        // A start click sets the shared running flag and registers exactly one GPS PendingIntent.
        // It also swaps which button is enabled, and the status text is both shown and sent to the
        // server.
        assertTrue(Config.isGpsRunning);
        assertEquals(1, shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).size());
        assertFalse(dashboard.findViewById(R.id.btnStartGPS).isEnabled());
        assertTrue(dashboard.findViewById(R.id.btnStopGPS).isEnabled());
        assertEquals("Starting location reporting (manual)", text(dashboard, R.id.txtStatus));
        assertEquals("Starting location reporting (manual)", server.waitFor(30, 10000).get("data"));

        dashboard.findViewById(R.id.btnStopGPS).performClick();
        idle();
        // A stop click undoes each of these: the flag clears, no GPS PendingIntent remains, and
        // start is enabled again.
        assertFalse(Config.isGpsRunning);
        assertTrue(shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(dashboard.findViewById(R.id.btnStartGPS).isEnabled());
    }

    /** The FM app as the device would have it installed. */
    private void fmAppInstalled()
    {
        // Registers the package, its Main activity and a MAIN/LAUNCHER filter with the shadow
        // package manager, so the app can resolve and start that activity.
        ComponentName fmActivity = new ComponentName("com.melreza.qbitmobile", "com.melreza.qbitmobile.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = fmActivity.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(fmActivity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(fmActivity, launcher);
    }

    @Test
    public void fmAppMessagesAreReportedAndTestItemsLaunchTheFmApp() throws Exception
    {
        fmAppInstalled();
        Dashboard dashboard = runningWith("12345", "useFMAppMessages=true\r\n");
        // Drops activities started during setup, so later getNextStartedActivity calls see only
        // those that the menu items start.
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent("com_melreza_qbitservice_FM_HOS_DRIVING"));
        idle();
        assertEquals("com_melreza_qbitservice_FM_HOS_DRIVING", server.waitFor(90, 10000).get("data"));
        // The DRIVING broadcast is forwarded to the server with its action as data, and it turns
        // the HOS movement flag on.
        assertTrue(Config.getSendHosMovementStatus());

        // With the flag on, the moving test item launches the FM app with a qbitmsg beginning
        // "moving,", and it sends that same text to the server.
        shadowOf(dashboard).clickMenuItem(R.id.action_testfmdashboard_moving);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melreza.qbitmobile", launched.getComponent().getPackageName());
        assertTrue(launched.getStringExtra("qbitmsg").startsWith("moving,"));
        assertEquals(launched.getStringExtra("qbitmsg"), server.waitFor(91, 10000).get("data"));

        app.sendBroadcast(new Intent("com_melreza_qbitservice_FM_HOS_OFFDUTY"));
        idle();
        // OFFDUTY clears the flag, after which the stopped item launches nothing, while the
        // message item still launches the FM app with "Test Message".
        assertFalse(Config.getSendHosMovementStatus());
        shadowOf(dashboard).clickMenuItem(R.id.action_testfmdashboard_stopped);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(dashboard).clickMenuItem(R.id.action_testfmdashboard_msg);
        assertEquals("Test Message", shadowOf(app).getNextStartedActivity().getStringExtra("qbitmsg"));
    }

    @Test
    public void portalButtonOpensThePortalWithTridAndDid() throws Exception
    {
        runningWith("12345", "openFMPortalView=true\r\n");
        Dashboard dashboard = launchDashboard().get();
        shadowOf(app).clearNextStartedActivities();
        dashboard.findViewById(R.id.btnOpenWebPortal).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FMPortalView.class.getName(), intent.getComponent().getClassName());

        // The link supplies did=77, and trid in the loaded URL is the activation code 12345.
        // Opening the portal also sets Config.webID.
        intent.setData(Uri.parse("qbit://portal?did=77"));
        FMPortalView portal = Robolectric.buildActivity(FMPortalView.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) portal.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://forms.vendor.example/mobile/portal/search.aspx?trid=12345&did=77", shadowOf(webView).getLastLoadedUrl());
        assertEquals("3039", Config.webID);

        // opened from a link, and the page raises an alert
        restartProcess();
        portal = Robolectric.buildActivity(FMPortalView.class, intent).setup().get();
        webView = (WebView) ((ViewGroup) portal.findViewById(android.R.id.content)).getChildAt(0);
        // The JsResult listener does nothing, because the test only checks that the chrome client
        // turns a page alert into an alert dialog carrying its message.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "Saved", new JsResult(result -> { }));
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void privacyPolicyMenuShowsThePolicyFromTheServer() throws Exception
    {
        Dashboard dashboard = runningWith("12345", "");
        // The menu item starts PrivacyPolicyActivity, which is built here from the started intent.
        // Its web view loads the policy page under the server's URL.
        shadowOf(dashboard).clickMenuItem(R.id.action_privacypolicy);
        Intent intent = shadowOf(app).getNextStartedActivity();
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        assertEquals("Privacy policy", policy.getSupportActionBar().getTitle());
        WebView webView = policy.findViewById(R.id.privacypolicy_webview);
        assertEquals(server.url() + "/privacypolicy.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void twoFingerTapMailsTheZippedLogsAndACrashIsOfferedAtTheNextStart() throws Exception
    {
        Dashboard dashboard = runningWith("12345", "createLogFiles=true\r\n");
        shadowOf(app).clearNextStartedActivities();
        // The two pointers need distinct ids, so the second is set to 1 while the first keeps the
        // default 0.
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The action is POINTER_DOWN with pointer index 1 shifted into the index bits, meaning a
        // second finger lands. Both pointers sit at the default coordinates, with precision 1 and
        // all flags 0.
        dashboard.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));

        // The started activity wraps the email intent in EXTRA_INTENT, so the mail is read from
        // that extra.
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Qbit v2.0.0.69 Log Log File Requested", email.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri zip = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.melreza.qbitservice.original.provider", zip.getAuthority());
        // The zip is named after the activation code and served through the app's file provider
        // authority. Reading it through the content resolver lists its entries.
        assertTrue(zip.getPath().endsWith("/12345.zip"));
        Set<String> entries = new HashSet<>();
        try (ZipInputStream in = new ZipInputStream(app.getContentResolver().openInputStream(zip)))
        {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
                entries.add(entry.getName());
        }
        assertTrue(entries.containsAll(Arrays.asList("qbitlog.txt", "logcat.txt", "logcat-all.txt")));
        // Checks that no child process of the test JVM still has logcat-all.txt on its command
        // line.
        assertFalse("logcat has dumped the log and ended", ProcessHandle.current().descendants()
                .anyMatch(process -> process.info().commandLine().orElse("").contains("logcat-all.txt")));

        // Throws an uncaught exception on another thread. By the time join returns, its stack
        // trace is expected in Config.qbitStackTraceFilePath.
        Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
        crashing.start();
        crashing.join();
        assertTrue(new String(Files.readAllBytes(new File(Config.qbitStackTraceFilePath).toPath())).contains("IllegalStateException: boom"));

        // After a restart, the first dashboard launch offers that trace in a "Qbit Service Crash"
        // dialog.
        restartProcess();
        launchDashboard();
        assertEquals("Qbit Service Crash", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void loggingGoesOnWhenTheLogCanBeNeitherMadeNorRolledOver() throws Exception
    {
        // An empty file sits where the qbitlogs folder would go, so the folder cannot be made.
        // Logging then has to carry on with Config.qbitLogFile left null.
        File logs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "qbitlogs");
        logs.getParentFile().mkdirs();
        Files.write(logs.toPath(), new byte[0]);
        runningWith("12345", "createLogFiles=true\r\n");
        QbitLogging.logMsg("test", "no folder for the log");
        assertNull(Config.qbitLogFile);

        logs.delete();
        QbitLogging.logMsg("test", "the log is made");
        try (RandomAccessFile log = new RandomAccessFile(Config.qbitLogFile, "rw"))
        {
            // 10485761 is one byte more than 10 MiB, since 10 × 1024 × 1024 = 10485760.
            log.setLength(10485761L);
        }
        // A non-empty directory now occupies the qbitlog.txt.old path. The next message must
        // return normally and leave the log at exactly 10485761 bytes.
        new File(logs, "qbitlog.txt.old/kept").mkdirs();
        QbitLogging.logMsg("test", "the old log is in the way");
        assertEquals(10485761L, Config.qbitLogFile.length());
    }
}
