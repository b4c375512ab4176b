/*
 * Installs or updates an app described by an AppInfo. If the installed version is already current,
 * it only reports that. Otherwise it downloads the package with AppDownloader and opens the system
 * package installer on the saved file. Results and errors go out through Config.commAsyncTask.send
 * with numeric codes.
 */
package com.melreza.qbitservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppDownloadAndInstall
{
    private static final String TAG = "AppDownloadAndInstall";

    private final Context context;
    private final AppInfo appInfo;

    public AppDownloadAndInstall(Context context, AppInfo appInfo)
    {
        this.context = context;
        this.appInfo = appInfo;
    }

    public void downloadAndInstallApplication()
    {
        downloadAndInstallApplication(appInfo);
    }

    public void downloadAndInstallApplication(AppInfo appInfo)
    {
        try {
            if(appInfo == null) {
                QbitLogging.logMsg(TAG,"downloadAndInstallApplication appInfo is null");
                return;
            }
            PackageManager manager = context.getPackageManager();
            boolean isAppInstalled = Utils.isPackageInstalled(appInfo.getAppID(), manager);
            // Downloads when the app is missing or when Utils.isAppNewer returns true for the
            // given version code; otherwise it only reports the installed version.
            if (isAppInstalled && !Utils.isAppNewer(appInfo.getAppID(), appInfo.getVersionCode(), manager)) {
                int versionCode = Utils.getVersionCodeFromInstalledApp(appInfo.getAppID(), manager);
                // Message 103 carries the package id and installed version code joined by a comma,
                // e.g. "com.example.app,42".
                Config.commAsyncTask.send(context, 103, appInfo.getAppID() + "," + versionCode, true);
                return;
            }
            else
            {
                // will download and install the app inline
                AppDownloader downloader = new AppDownloader(this.context, new AppDownloader.DownloadCompleteListener()
                {
                    @Override
                    public void processDownloadedFile(String filePath) {
                        installApplication(filePath);
                    }
                });
                // The download runs asynchronously; installApplication is called from its
                // completion callback only when a file path comes back.
                downloader.execute(appInfo.getUrl());
            }
        }
        catch(Exception e)
        {
            QbitLogging.logMsg(TAG, "downloadAndInstallApplication Exception: ", e);
            Config.commAsyncTask.send(context, 118, e.getMessage(), true);
        }
    }

    private void installApplication(String filepath)
    {
        File file = new File(filepath);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);

        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI that FileProvider
        // creates for the file.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        installIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = FileProvider.getUriForFile(context, "com.melreza.qbitservice.original.provider",file);
        installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
        context.startActivity(installIntent);

        // Sent right after the installer activity is started; startActivity does not wait for the
        // installation to finish.
        Config.commAsyncTask.send(context, 115, filepath, true);
        QbitLogging.logMsg(TAG,"App "+ filepath + " has been installed successfully.");
    }
}
