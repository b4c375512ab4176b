package com.melreza.qbitservice;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Status and error messages, and the commands that the server pushes (see the README):
 * getconfig, install=&lt;AppInfo JSON&gt;, applist and btmonitor.
 */
public class BaseAdminFunctions
{
    private static final String TAG = "AdminFunctions";

    /**
     * Shows the status on a live dashboard and sends it to the server (30).
     */
    public static void sendStatus(String status)
    {
        if (BaseDashboard.dashboard != null)
            BaseDashboard.dashboard.updateStatus(status);
        Config.commAsyncTask.send(Config.getContext(), 30, status, true);
    }

    public static void sendError(String error)
    {
        QbitLogging.logMsg(TAG, error);
        Config.commAsyncTask.send(Config.getContext(), 31, error, true);
    }

    public void handleCommand(String command)
    {
        if (command == null)
            command = "";
        String install = Utils.getValue(command, "install");
        try
        {
            if (command.equalsIgnoreCase("getconfig"))
            {
                ConfigService.getConfigFromServer(Config.getContext());
            }
            else if (install != null)
            {
                AppInfo appInfo = new ObjectMapper().readValue(install, AppInfo.class);
                new AppDownloadAndInstall(Config.getContext(), appInfo).downloadAndInstallApplication();
            }
            else if (command.equalsIgnoreCase("applist"))
            {
                // 104: installed-app list
                Config.commAsyncTask.send(Config.getContext(), 104, Utils.getJSON(AppSpec.getInstalledApps()), true);
            }
            else if (command.equalsIgnoreCase("btmonitor"))
            {
                BluetoothMonitoringActivity.doStart(Config.getContext());
            }
            else
            {
                sendError("Unknown command: " + command);
            }
        }
        catch (Exception e)
        {
            QbitLogging.logMsg(TAG, "Exception in handleCommand", e);
            sendError("Command failed: " + command + ": " + e.getMessage());
        }
    }
}
