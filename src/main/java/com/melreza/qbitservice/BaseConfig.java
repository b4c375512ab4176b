package com.melreza.qbitservice;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.io.File;

/**
 * The app's settings and state. Settings come from the server as CRLF-separated key=value lines,
 * each key named as its field; they are saved by ConfigService and applied again at the next start.
 */
public class BaseConfig
{
    private static final String TAG = "Config";

    public enum PrefEnums
    {
        PREF_ISACTIVATED,
        PREF_TRID,
        PREF_SERVER,
        PREF_REPORTDATAUSAGE,
        PREF_LOADED_INITIAL_CONFIG,
        PREF_LASTWIFISSID,
        PREF_LASTWIFIMAC,
        PREF_LASTNETWORKDATA,
        PREF_BEACONSTATES
    }

    public static final String DEFAULT_SERVER = "http://forms.vendor.example";

    public static Context context;
    public static CommAsyncTask commAsyncTask;
    public static AdminFunctions adminFunctions;

    public static String trid = "";
    public static String server = DEFAULT_SERVER;
    public static String activationCode = "";
    public static String activationServer = "";
    public static String webID = "";
    public static String configFile = "";
    public static boolean isActivated = false;
    public static boolean gotConfig = false;
    public static boolean useDataUsageReporting = false;

    // settings from the server
    public static boolean reportLocations = false;
    public static int gpsTime = 60;             // seconds between fixes
    public static int gpsTimeWifi = 300;        // seconds between fixes while on Wi-Fi
    public static int gpsTimeCurrent = gpsTime;
    private static boolean gpsWIFITrigger = false; // GPS runs off Wi-Fi only, started by a disconnect
    public static boolean useMotionSensor = false;
    public static boolean useDuress = false;
    public static boolean useFMAppMessages = false;
    public static boolean useBeacon = false;
    public static boolean detectBeacons = false;
    public static boolean transmitBeacon = false;
    public static boolean showGpsButtons = true;
    public static boolean openFMPortalView = false;
    public static boolean isLDKVersion = false;
    public static boolean createLogFiles = false;

    // device state
    public static boolean isGpsRunning = false;
    public static boolean isWIFIConnected = false;
    public static String currentConnectedSSID = "";
    public static Location lastSentLocation = null;
    private static boolean sendHosMovementStatus = false;

    // files in the app's own folder
    public static String qbitConfigFilePath = "qbitconfig.txt";
    public static String qbitCacheFilePath = "qbitcache.txt";
    public static String qbitLocationListFilePath = "qbitlocations.txt";

    // log files, set by QbitLogging.initLogging
    public static File qbitLogFile = null;
    public static String logFilesDir;
    public static String qbitLogFilePath;
    public static String logCatLogFilePath;
    public static String qbitStackTraceFilePath;
    public static String logCatCommandLine;

    /**
     * Sets Config up; the stored values and the saved settings are read on the first call only.
     * With startApp (the dashboard and BGService) the app's parts are started as well.
     */
    public static void initialize(Context ctx, boolean startApp)
    {
        context = ctx;
        if (commAsyncTask == null)
        {
            commAsyncTask = new CommAsyncTask();
            adminFunctions = new AdminFunctions();

            trid = PrefUtils.getPrefs(PrefEnums.PREF_TRID, "");
            server = PrefUtils.getPrefs(PrefEnums.PREF_SERVER, DEFAULT_SERVER);
            isActivated = PrefUtils.getPrefs(PrefEnums.PREF_ISACTIVATED, false);
            useDataUsageReporting = PrefUtils.getPrefs(PrefEnums.PREF_REPORTDATAUSAGE, false);
            configFile = FileOps.readConfigFromFile(ctx);
            parseConfig(configFile);

            QbitLogging.initLogging();
        }

        if (startApp)
        {
            AppConfig.RegisterForConfigChanges(ctx.getApplicationContext());
            BGService.doStart(ctx);
            if (useBeacon)
                BeaconService.doStart(ctx);
            if (isActivated && !gotConfig)
                ConfigService.getConfigFromServer(ctx);
        }
    }

    /**
     * Reads the server's settings, then applies them: location reporting, the beacon service, the
     * dashboard's GPS buttons, FM app messages, the motion trigger and duress follow the new values.
     */
    public static void processBaseConfig(String config)
    {
        parseConfig(config);
        gotConfig = true;

        setReportLocations(reportLocations);
        if (useBeacon)
            BeaconService.doStart(context);
        else
            BeaconService.doStop();
        BaseDashboard.refreshGpsButtons();
        FMAppMessageReceiver.init(context.getApplicationContext());
        if (reportLocations && useMotionSensor && !TriggerListener.isListening)
            TriggerListener.startListening(true);
        BGService.applyDuress();
    }

    private static void parseConfig(String config)
    {
        Geozone.clearZones();
        for (String line : Utils.split(config, "\r\n"))
        {
            reportLocations = Utils.getBooleanValue(line, "reportLocations", reportLocations);
            gpsTime = Utils.getIntValue(line, "gpsTime", gpsTime);
            gpsTimeWifi = Utils.getIntValue(line, "gpsTimeWifi", gpsTimeWifi);
            gpsWIFITrigger = Utils.getBooleanValue(line, "gpsWIFITrigger", gpsWIFITrigger);
            useMotionSensor = Utils.getBooleanValue(line, "useMotionSensor", useMotionSensor);
            useDuress = Utils.getBooleanValue(line, "useDuress", useDuress);
            useFMAppMessages = Utils.getBooleanValue(line, "useFMAppMessages", useFMAppMessages);
            useBeacon = Utils.getBooleanValue(line, "useBeacon", useBeacon);
            detectBeacons = Utils.getBooleanValue(line, "detectBeacons", detectBeacons);
            transmitBeacon = Utils.getBooleanValue(line, "transmitBeacon", transmitBeacon);
            showGpsButtons = Utils.getBooleanValue(line, "showGpsButtons", showGpsButtons);
            openFMPortalView = Utils.getBooleanValue(line, "openFMPortalView", openFMPortalView);
            isLDKVersion = Utils.getBooleanValue(line, "isLDKVersion", isLDKVersion);
            createLogFiles = Utils.getBooleanValue(line, "createLogFiles", createLogFiles);

            // geozone=id,type,radius,lat,lng[,lat,lng...]: type 1 is a circle around the one
            // point, type 0 a polygon through the points
            String zone = Utils.getValue(line, "geozone");
            if (zone != null)
                addGeozone(Utils.split(zone, ","));
        }
        gpsTimeCurrent = (isWIFIConnected && !gpsWIFITrigger) ? gpsTimeWifi : gpsTime;
    }

    private static void addGeozone(String[] fields)
    {
        try
        {
            Geozone zone = new Geozone();
            zone.gcID = fields[0];
            zone.gcType = Integer.parseInt(fields[1]);
            zone.radius = Integer.parseInt(fields[2]);
            for (int i = 3; i + 1 < fields.length; i += 2)
            {
                Geozone.latlng point = zone.new latlng();
                point.lat = Double.parseDouble(fields[i]);
                point.lng = Double.parseDouble(fields[i + 1]);
                zone.polygon.add(point);
            }
            if (zone.gcType == 1 && zone.polygon.size() > 0)
                zone.center = zone.polygon.get(0);
            zone.currentlyInside = PrefUtils.getPrefs(zone.gcID, false);
            Geozone.geozonesList.add(zone);
        }
        catch (Exception e)
        {
            QbitLogging.logMsg(TAG, "Bad geozone: " + TextUtils.join(",", fields), e);
        }
    }

    /**
     * An empty code activates nothing. Otherwise the code becomes the TRID, the server (when
     * given) is kept, and the settings are fetched.
     */
    public static void handleActivationRequest(String code, String serverURL, boolean reportDataUsage)
    {
        if (TextUtils.isEmpty(code))
            return;

        setTRID(code);
        if (!TextUtils.isEmpty(serverURL))
        {
            server = serverURL;
            PrefUtils.setPrefs(PrefEnums.PREF_SERVER, serverURL);
        }
        isActivated = true;
        PrefUtils.setPrefs(PrefEnums.PREF_ISACTIVATED, true);
        useDataUsageReporting = reportDataUsage;
        PrefUtils.setPrefs(PrefEnums.PREF_REPORTDATAUSAGE, reportDataUsage);

        ConfigService.getConfigFromServer(context);

        final BaseDashboard dashboard = BaseDashboard.dashboard;
        if (dashboard != null)
        {
            dashboard.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    dashboard.setActivationInfo("Activated", code);
                }
            });
        }
    }

    /**
     * Starts or stops GPS reporting to match.
     */
    public static void setReportLocations(boolean report)
    {
        reportLocations = report;
        if (report && !isGpsRunning)
            QbitService.startGPSReceiver();
        else if (!report && isGpsRunning)
            QbitService.stopGPSReceiver();
    }

    public static void setGpsTimeCurrent(int seconds)
    {
        gpsTimeCurrent = seconds;
    }

    public static boolean getGpsWIFITrigger()
    {
        return gpsWIFITrigger;
    }

    public static void setSendHosMovementStatus(boolean send)
    {
        sendHosMovementStatus = send;
    }

    public static boolean getSendHosMovementStatus()
    {
        return sendHosMovementStatus;
    }

    public static void clearLastSentLocation()
    {
        lastSentLocation = null;
    }

    public static boolean getLogging()
    {
        return createLogFiles;
    }

    public static String getServer()
    {
        return server;
    }

    public static String getTRID()
    {
        return trid;
    }

    public static void setTRID(String newTrid)
    {
        trid = newTrid;
        PrefUtils.setPrefs(PrefEnums.PREF_TRID, newTrid);
    }

    public static Context getContext()
    {
        return context;
    }
}
