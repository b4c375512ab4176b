/*
 * Checks the remote commands that arrive as push messages, plus the push-token report. Each test
 * activates the device, hands a command to the app's messaging service, and waits for the reply
 * message id it expects: 31 for errors, 104 for the app list, and 103, 115 or 118 for install
 * outcomes. Helpers fake installed packages and poll for activities that background downloads
 * start.
 */
package com.melreza.qbitservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdminTest extends AgentTestBase
{
    /** A push message, as the push service hands it to the app. */
    private void push(String command)
    {
        // The command travels under the bundle's message key, and idle lets the work posted to the
        // main thread run before the test checks results.
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("message", command);
        Robolectric.buildService(FirebaseMsgService.class).create().get().onMessageReceived(new RemoteMessage(data));
        idle();
    }

    private void installed(String packageName, int versionCode)
    {
        // Only the package name and versionCode are set, which is all the install and app-list
        // commands are checked against here.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Lets the app's downloads finish and their results reach the main thread. */
    private Intent nextStartedActivityWithin(long timeoutMs) throws Exception
    {
        // Polls, draining the main looper between sleeps, until an activity start appears or the
        // timeout passes. It returns null on timeout, which the failed-download test relies on.
        long end = System.currentTimeMillis() + timeoutMs;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
            idle();
        }
        return started;
    }

    @Test
    public void newPushTokenReachesTheServer() throws Exception
    {
        runningWith("12345", "");
        // The restart clears in-memory state, so the token report must take the code 12345 from
        // storage; the data field carries the token with a gcm: prefix.
        restartProcess();
        Robolectric.buildService(FirebaseMsgService.class).create().get().onNewToken("tok-1");
        assertEquals("gcm:tok-1", server.waitFor(20, 10000).get("data"));
        assertEquals("12345", server.waitFor(20, 0).get("trid"));
    }

    @Test
    public void getconfigCommandFetchesSettings() throws Exception
    {
        runningWith("12345", "");
        serverSettings("12345", "gpsTime=33\r\n");
        // getconfig only queues the settings service; running that service is what fetches gpsTime
        // 33.
        push("getconfig");
        runStartedServices();
        assertEquals(33, Config.gpsTime);
    }

    @Test
    public void unknownOrEmptyCommandIsAnsweredWithAnError() throws Exception
    {
        runningWith("12345", "");
        push("reboot");
        assertEquals("Unknown command: reboot", server.waitFor(31, 10000).get("data"));
        // Cleared so the next wait sees only the reply to the malformed install command, not the
        // earlier unknown-command error.
        server.messages.clear();
        push("install={not json");
        // Malformed JSON after install= gives a reply beginning "Command failed:" followed by the
        // whole command, while an unknown word gives "Unknown command".
        assertTrue(server.waitFor(31, 10000).get("data").startsWith("Command failed: install={not json"));
    }

    @Test
    public void applistCommandSendsTheInstalledApps() throws Exception
    {
        runningWith("12345", "");
        installed("com.example.tool", 7);
        push("applist");
        String list = server.waitFor(104, 10000).get("data");
        assertTrue(list, list.contains("\"id\":\"com.example.tool\""));
        // The list is JSON with id and vc keys, so the package installed above shows its name and
        // version 7.
        assertTrue(list, list.contains("\"vc\":7"));
    }

    @Test
    public void installCommandDownloadsAndStartsTheInstallerForANewerVersion() throws Exception
    {
        runningWith("12345", "");
        installed("com.example.tool", 4);
        // The server serves files from its folder, so this small file is the download. Installed
        // version 4 is older than the requested 5, so the app downloads the file and opens the
        // package installer through its FileProvider authority.
        Files.write(serverFolder().resolve("tool.apk"), new byte[] {'P', 'K', 3, 4});
        push("install={\"appID\":\"com.example.tool\",\"versionCode\":5,\"url\":\"" + server.url() + "/tool.apk\"}");

        Intent installer = nextStartedActivityWithin(10000);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.melreza.qbitservice.original.provider", installer.getData().getAuthority());
        assertTrue(server.waitFor(115, 10000).get("data").endsWith("tool.apk"));
    }

    @Test
    public void installCommandReportsAnInstalledVersionThatIsNotOlderOrAFailedDownload() throws Exception
    {
        runningWith("12345", "");
        installed("com.example.tool", 5);
        push("install={\"appID\":\"com.example.tool\",\"versionCode\":5,\"url\":\"" + server.url() + "/tool.apk\"}");
        // An installed version equal to the requested one is reported as name,version, and nothing
        // is downloaded.
        assertEquals("com.example.tool,5", server.waitFor(103, 10000).get("data"));

        push("install={\"appID\":\"com.example.tool\",\"versionCode\":6,\"url\":\"" + server.url() + "/missing.apk\"}");
        assertNotNull(server.waitFor(118, 10000));
        // A file absent from the server produces a 118 report and no installer start, so the 200
        // ms poll returns null.
        assertNull(nextStartedActivityWithin(200));
    }

    @Test
    public void btmonitorCommandLogsFoundAndLostDevices() throws Exception
    {
        runningWith("12345", "");
        push("btmonitor");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothMonitoringActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<BluetoothMonitoringActivity> monitoring = Robolectric.buildActivity(BluetoothMonitoringActivity.class, started).create();

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, "tag"));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Two discovery rounds run: the device found in the first round is absent from the second,
        // which the activity logs as lost with a null name. Five seconds of main-looper time let
        // the activity restart discovery after each finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        String log = ShadowLog.getLogsForTag("BTMonitoringActivity").toString();
        assertTrue(log, log.contains("Discovered BT device: tag / 00:11:22:33:44:55"));
        assertTrue(log, log.contains("Lost BT device: null / 00:11:22:33:44:55"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // closed: discovery is no longer restarted, and the command can start it again
        monitoring.destroy();
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        push("btmonitor");
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
