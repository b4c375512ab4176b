/*
 * Lists the packages installed on the device as AppSpec records with package id, label, version
 * name and code, a system flag, and install time. Failures are logged and reported through
 * AdminFunctions.sendError, and the caller then gets null instead of a list.
 */
package com.melreza.qbitservice;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppSpec
{
    private static final String TAG = "AppSpec";

    public String id;
    public String app;
    public String vr;
    public int vc;
    public boolean sys = false;
    public long tm = 0;

    public static ArrayList<AppSpec> getInstalledApps()
    {
        try
        {
            ArrayList<AppSpec> detailedApps = new ArrayList<>();

            PackageManager pm = Config.getContext().getPackageManager();

            List<PackageInfo> pinfos = pm.getInstalledPackages(PackageManager.GET_META_DATA);

            // An empty or missing list is treated as an error and ends in the null return below.
            if(pinfos == null || pinfos.size() == 0)
            {
                QbitLogging.logMsg(TAG,"getInstalledApplications" + " failed to get list of installed applications!");
                AdminFunctions.sendError("Error getting app list");
            }
            else
            {
                for(PackageInfo pi: pinfos)
                {
                    AppSpec spec = new AppSpec();
                    try
                    {
                        spec.id = pi.packageName;
                        // Falls back to the package name when there is no ApplicationInfo to read
                        // a label from.
                        spec.app = (pi.applicationInfo == null) ? pi.packageName : pm.getApplicationLabel(pi.applicationInfo).toString();
                        spec.sys = (pi.applicationInfo != null) && ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                        spec.vr = pi.versionName;
                        spec.vc = pi.versionCode;
                        // firstInstallTime is in milliseconds and is stored here in seconds;
                        // integer division drops the rest, e.g. 5999 becomes 5.
                        spec.tm = pi.firstInstallTime/1000;
                        detailedApps.add(spec);
                    }
                    catch(Exception ee)
                    {
                        // A package whose details fail is skipped; the rest of the list is still
                        // built.
                        QbitLogging.logMsg(TAG,"getInstalledApplications" + " error getting package details", ee);
                    }
                }
                return detailedApps;
            }
        }
        catch (SecurityException se)
        {
            QbitLogging.logMsg(TAG,"getInstalledApplications" + " SecurityException: ", se);
            AdminFunctions.sendError("Permission error getting app list: " + se.getMessage());
        }
        catch (Exception e)
        {
            QbitLogging.logMsg(TAG,"getInstalledApplications" + " Exception: ", e);
            AdminFunctions.sendError("Error getting app list: " + e.getMessage());
        }

        return null;
    }
}
