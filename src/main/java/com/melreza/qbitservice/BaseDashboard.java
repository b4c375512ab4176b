/*
 * Main screen showing version, device, activation and status info, with buttons to start and stop
 * location reporting and to open the web portal. The latest instance is published through the
 * static dashboard, instance and _context fields, which the handler and the static helpers use to
 * reach it. updateStatus, updateStatus2 and refreshGpsButtons wrap one value in a Message so the
 * handler changes the views on its own thread. onCreate runs fixed steps: it reads the activation
 * flag, then calls preConfigCheck, Config.initialize and postConfigCheck, then sets up the layout
 * and wiring. Empty methods such as preConfigCheck, updateLicenceInfo and handleActivityResult are
 * hooks for subclasses.
 */
package com.melreza.qbitservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MotionEventCompat;

import java.io.File;
import java.util.ArrayList;

public class BaseDashboard extends AppCompatActivity implements View.OnClickListener
{
    protected static final String TAG = "Dashboard";

    /**
     * Created without a Looper, so it is bound to the thread that constructs the dashboard,
     * normally the main thread; it always writes to the static dashboard, which may be a different
     * instance from the one that posted.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (dashboard != null)
            {
                // Each message normally carries one key and absent keys are skipped, so a
                // statusMsg message leaves txtStatus2 as it is.
                Bundle bundle = msg.getData();
                String status = bundle.getString("statusMsg");
                if (status != null)
                    dashboard.txtStatus.setText(status);

                String status2 = bundle.getString("statusMsg2");
                if (status2 != null)
                    dashboard.txtStatus2.setText(status2);

                String gpsButtons = bundle.getString("gpsButtons");
                if (gpsButtons != null && gpsButtons.equals("refresh"))
                {
                    Button startGps = dashboard.findViewById(R.id.btnStartGPS);
                    Button stopGps = dashboard.findViewById(R.id.btnStopGPS);
                    // With the buttons shown, exactly one is enabled: Stop while reporting is on,
                    // Start while it is off.
                    if (Config.showGpsButtons)
                    {
                        startGps.setVisibility(View.VISIBLE);
                        stopGps.setVisibility(View.VISIBLE);
                        if (Config.reportLocations)
                        {
                            startGps.setEnabled(false);
                            stopGps.setEnabled(true);
                        }
                        else
                        {
                            startGps.setEnabled(true);
                            stopGps.setEnabled(false);
                        }
                    }
                    else
                    {
                        // INVISIBLE keeps the buttons' space in the layout.
                        startGps.setVisibility(View.INVISIBLE);
                        stopGps.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };
    private Menu mOptionsMenu;

    private static final String CRLF = "\r\n";

    /**
     * Setting instance here makes getContext return this activity as soon as it is constructed,
     * before onCreate runs.
     */
    public BaseDashboard()
    {
        instance = this;
    }

    public int roamingState;
    ToggleButton button1;

    ArrayList<String> spinnerArray = new ArrayList<String>();
    private Spinner selectionSpinner;

    TextView txtStatus;
    TextView txtStatus2;
    String ConnWifi;
    Button btnGetConfig;
    Button btnSendLog;
    Button btnDataUsage;

    public static Context _context;
    public static BaseDashboard dashboard;
    TextView appVersion;
    TextView deviceInfo;
    Button btnActivationCode;

    private int mActivePointerId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Published before Config.initialize, which receives this same activity.
        dashboard = this;

        SharedPreferences qbitServicePrefs = getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
        // The activation flag is loaded before the checks, so preConfigCheck already sees
        // Config.isActivated.
        Config.isActivated = qbitServicePrefs.getBoolean(BaseConfig.PrefEnums.PREF_ISACTIVATED.name(), false);

        // A false return ends onCreate before Config.initialize and setContentView, so no layout
        // is set and none of the views below are looked up.
        if (!preConfigCheck(savedInstanceState))
            return;

        Config.initialize(dashboard, true);

        if (!postConfigCheck(savedInstanceState))
            return;

        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.main);

        Toolbar toolbar = findViewById(R.id.fm_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        adminPermissionCheck();

        // A stack-trace file at the configured path marks a crash in an earlier run; the dialog
        // renames it, so it is offered once per crash.
        if (Config.createLogFiles)
        {
            String sStackTraceLoc = Config.qbitStackTraceFilePath;
            if (sStackTraceLoc != null && new File(sStackTraceLoc).exists())
                showCrashSendDialog();
        }

        PackageManager pm = getPackageManager();
        if (pm != null)
        {
            try
            {
                // If package info can't be read, the version text and updateLicenceInfo are
                // skipped silently.
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                String version = pi.versionName;

                appVersion = this.findViewById(R.id.appVersion);
                appVersion.setText("Version: " + version);
                updateLicenceInfo();
            } catch (Exception e)
            {
            }
        }
        deviceInfo = this.findViewById(R.id.deviceInfoCode);
        String deviceModel = android.os.Build.MODEL;
        String deviceMake = android.os.Build.MANUFACTURER;
        String deviceInfoText = deviceMake + " / " + deviceModel;
        deviceInfo.setText(deviceInfoText);

        txtStatus = this.findViewById(R.id.txtStatus);
        txtStatus2 = this.findViewById(R.id.txtStatus2);

        // Once activated, the TRID is shown as the activation code.
        if (Config.isActivated)
        {
            setActivationInfo("Activated", Config.getTRID());
        }
        else
        {
            setActivationInfo("Activation", "Not yet activated");
        }

        if (Config.gotConfig)
            PowerConnReceiver.changePowerSource(dashboard, null);

        this.getContext();
        instance = this;
        _context = this;

        BeaconProximityWarning.resetFlags();

        Utils.keepScreenOnWhileDebugging(this);

        final Button startGps = dashboard.findViewById(R.id.btnStartGPS);
        final Button stopGps = dashboard.findViewById(R.id.btnStopGPS);

        startGps.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AdminFunctions.sendStatus("Starting location reporting (manual)");
                Config.setReportLocations(true);
                // The refresh goes through the handler, which reads Config.reportLocations to pick
                // the enabled button.
                refreshGpsButtons();
            }
        });

        stopGps.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AdminFunctions.sendStatus("Stopping location reporting (manual)");
                Config.setReportLocations(false);
                Config.clearLastSentLocation();
                refreshGpsButtons();
            }
        });

        // Sets the initial button state from the current config.
        refreshGpsButtons();

        // With this flag set, the portal opens immediately, whether or not its button is shown.
        if (Config.isLDKVersion)
        {
            FMPortalView.show(Config.context);
        }

        final Button btnWebPortal = dashboard.findViewById(R.id.btnOpenWebPortal);
        if (Config.openFMPortalView)
        {
            btnWebPortal.setVisibility(View.VISIBLE);
            btnWebPortal.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    FMPortalView.show(Config.context);
                }
            });
        }
        else
        {
            btnWebPortal.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Builds a Message whose bundle holds the single key and posts it; the view change happens
     * later on the handler's thread, so this can be called from background threads.
     */
    public void handleMessage(String key, String status)
    {
        Message m = new Message();
        Bundle b = new Bundle();
        b.putString(key, status);
        m.setData(b);
        handler.sendMessage(m);
    }

    public void updateStatus(String status)
    {
        handleMessage("statusMsg", status);
    }

    public void updateStatus2(String status)
    {
        handleMessage("statusMsg2", status);
    }

    /**
     * Static and null-safe: with no dashboard open it does nothing.
     */
    public static void refreshGpsButtons()
    {
        if (dashboard != null)
            dashboard.handleMessage("gpsButtons", "refresh");
    }

    /**
     * info must be non-null; an empty string is replaced by getDeviceVersion's text.
     */
    public void updateVersionInfo(String info)
    {
        if (info.isEmpty())
            info = getDeviceVersion();

        appVersion = this.findViewById(R.id.appVersion);
        appVersion.setText(info);

        QbitLogging.logMsg(TAG, "*** Application Version: " + info);
    }

    public void updateLicenceInfo()
    {
    }

    /**
     * Subclass hook run after the activation flag loads and before Config.initialize; returning
     * false stops onCreate there.
     */
    public boolean preConfigCheck(Bundle savedInstanceState)
    {
        return true;
    }

    /**
     * Like preConfigCheck but run after Config.initialize and before the layout is set.
     */
    public boolean postConfigCheck(Bundle savedInstanceState)
    {
        return true;
    }

    /**
     * Receives every activity result after onActivityResult has logged it; request code 0 is the
     * privacy policy and 1 is activation.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void restartActivity()
    {
        // Posted to the UI thread because recreate and the finish/start pair act on the activity.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                QbitLogging.logMsg(TAG, "Restarting activity...");

                try
                {
                    // Clearing gotConfig stops the recreated onCreate from calling
                    // changePowerSource until a config arrives again.
                    Config.gotConfig = false;
                    // The TRID is read before clearPrefs and written back after it, so the device
                    // keeps the same TRID whatever clearPrefs removes.
                    String savedTrid = Config.getTRID();

                    PrefUtils.clearPrefs();

                    //reset trid
                    Config.setTRID(savedTrid);

                    // recreate exists from API 11; older versions finish and restart the same
                    // intent without an animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        recreate();
                    }
                    else
                    {
                        Intent intent = getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    QbitLogging.logMsg(TAG, "Exception in Dashboard.restartActivity", e);
                }
            }
        });
    }

    public void SyncTimer()
    {

    }

    public void setActivationInfo(String name, String code)
    {
        TextView txtActivationLabel = findViewById(R.id.txtActivationLabel);
        TextView txtActivationCode = findViewById(R.id.txtActivationCode);

        // Does nothing if either view is missing from the current layout, e.g. when called before
        // setContentView.
        if (txtActivationLabel != null && txtActivationCode != null)
        {
            txtActivationLabel.setText(name + ": ");
            txtActivationCode.setText(code);
            // Disabled so the code is for display only.
            txtActivationCode.setEnabled(false);
        }
    }

    protected void showPrivacyPolicy()
    {
        final int requestCode = 0;
        Intent intent = new Intent(_context, PrivacyPolicyActivity.class);
        startActivityForResult(intent, requestCode);
    }

    protected void showActivationCode()
    {
        // Request code 1 lets handleActivityResult tell an activation result from the privacy
        // policy's 0.
        final int requestCode = 1;
        Intent intent = new Intent(_context, ActivateCodeActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the last dashboard constructed or created, or null before any exists.
     */
    public static Context getContext()
    {
        return instance;
    }

    private static BaseDashboard instance;

    /**
     * Both answers rename the trace to .old so the existence check in onCreate won't offer it
     * again; Yes first sends the log by email.
     */
    private void showCrashSendDialog()
    {
        new AlertDialog.Builder(this)
                .setTitle("Qbit Service Crash")
                .setMessage("The last instance of Qbit Service crashed.\r\nWould you like to send a log?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                QbitLogging.sendEmail(BaseDashboard.dashboard, "After Crash");
                                try
                                {
                                    FileOps.renameFile(Config.qbitStackTraceFilePath, Config.qbitStackTraceFilePath + ".old");
                                }
                                catch (Exception e)
                                {
                                    QbitLogging.logMsg(TAG, "Exception in showCrashSendDialog: ", e);
                                }
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try
                                {
                                    FileOps.renameFile(Config.qbitStackTraceFilePath, Config.qbitStackTraceFilePath + ".old");
                                }
                                catch (Exception e)
                                {
                                    QbitLogging.logMsg(TAG, "Exception in showCrashSendDialog: ", e);
                                }
                            }
                        })
                .show();
    }

    public void adminPermissionCheck()
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        }
    }

    public boolean onTouchEvent(MotionEvent event){
        int action = MotionEventCompat.getActionMasked(event);
        int index = MotionEventCompat.getActionIndex(event);

        int pointerCount = event.getPointerCount();
        mActivePointerId = event.getPointerId(0);
        float x = MotionEventCompat.getX(event, index);
        float y = MotionEventCompat.getY(event, index);

        // a second finger touching down requests the log file
        switch(action)
        {
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // Exactly two pointers at a pointer-down means the second finger just landed; a
                // third finger gives a count of 3 and sends nothing.
                if (pointerCount == 2)
                {
                    QbitLogging.sendEmail(dashboard, "Log File Requested");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        QbitLogging.logMsg(TAG, "The activity is about to become visible.");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Utils.keepScreenOnWhileDebugging(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing this makes the handler and the static helpers stop touching this activity's
        // views; a newer dashboard that is already live stays.
        if (dashboard == this)
            dashboard = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        QbitLogging.logMsg(TAG, "requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.options, menu);
        // Kept so setMenuOptionVisibility can reach the items later.
        mOptionsMenu = menu;

        MenuItem menuItem;
        for (int i=0; i<menu.size(); i++)
        {
            menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.action_beaconlist)
            {
                // The beacon list item is only made visible while BeaconService is running;
                // otherwise it keeps the visibility from the menu resource.
                if(BeaconService.isRunning )
                {
                    menuItem.setVisible(true);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.activate:
                showActivationCode();
                return true;
            case R.id.action_beaconlist:
                BeaconList.show(_context);
                return true;

            // The moving and stopped test messages are sent only when HOS movement status sending
            // is enabled; the plain test message is always sent.
            case R.id.action_testfmdashboard_moving:
                //send a test moving status
                if (Config.getSendHosMovementStatus())
                    FMAppMessageReceiver.sendMessage(this, "moving", true);
                return true;
            case R.id.action_testfmdashboard_stopped:
                //cancel moving status
                if (Config.getSendHosMovementStatus())
                    FMAppMessageReceiver.sendMessage(this, "stopMoving", true);
                return true;
            case R.id.action_testfmdashboard_msg:
                //send a test message
                FMAppMessageReceiver.sendMessage(this, "Test Message", false);
                return true;
            case R.id.action_privacypolicy:
                showPrivacyPolicy();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requires a live dashboard whose options menu has already been created and holds the id;
     * otherwise the chained calls throw.
     */
    public static void setMenuOptionVisibility(int menuItemId,boolean visible)
    {
        BaseDashboard.dashboard.mOptionsMenu.findItem(menuItemId).setVisible(visible);
        BaseDashboard.dashboard.invalidateOptionsMenu();
    }

    /**
     * Null-safe; the rebuild runs onCreateOptionsMenu again, which rechecks whether BeaconService
     * is running.
     */
    public static void refreshOptionsMenu()
    {
        if (BaseDashboard.dashboard != null)
            BaseDashboard.dashboard.invalidateOptionsMenu();
    }

    /**
     * Formats as Version: name.code, e.g. versionName 2.1 and versionCode 57 give Version: 2.1.57;
     * returns an empty string when package info can't be read.
     */
    public String getDeviceVersion()
    {
        String version = "";

        PackageManager pm = getPackageManager();
        if (pm != null)
        {
            try
            {
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                String versionNum = pi.versionName;
                int svnNum = pi.versionCode;

                version = "Version: " + versionNum + "." + svnNum;
            }
            catch (Exception e)
            {
            }
        }

        return version;
    }
}
