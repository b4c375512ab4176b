/*
 * Downloads a package file in the background into the public Downloads directory and hands the
 * saved path to a DownloadCompleteListener on the UI thread. doInBackground returns the full path,
 * or an empty string on any failure. onPostExecute uses that empty string to tell failure apart.
 */
package com.melreza.qbitservice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AppDownloader extends AsyncTask<String, String, String>
{
    private static final String TAG = "AppDownloader";
    private Context context;
    /**
     * Receives the saved file path after a successful download.
     */
    public DownloadCompleteListener delegate = null;

    public interface DownloadCompleteListener
    {
        void processDownloadedFile(String fileName);
    }

    public AppDownloader(Context context, DownloadCompleteListener delegate)
    {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... link)
    {
        InputStream input = null;
        OutputStream output = null;
        try
        {
            String result = "";
            int count;
            // the download path is where all the files will go
            String downloadpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;

            String path = link[0];
            // this will extract the apkName file name from the link
            String apkName = path.substring(path.lastIndexOf('/') + 1, path.indexOf(".apk"));
            apkName = apkName + ".apk";

            URL url = new URL(link[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            int lenghtOfFile = connection.getContentLength();
            // download the file
            input = new BufferedInputStream(url.openStream(), 8192);
            result = downloadpath + apkName;
            output = new FileOutputStream(result);
            byte data[] = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1)
            {
                total += count;
                // publishing the progress....
                publishProgress((int) (total * 100 / lenghtOfFile) + "");
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            return result;
        }
        catch (Exception e)
        {
            QbitLogging.logMsg(TAG, "Exception in doInBackground: ", e);
            // Message 118 sends the exception text, then the method falls through to return an
            // empty string.
            Config.commAsyncTask.send(context, 118, e.getMessage(), true);
        }
        finally
        {
            // closed here too when the download breaks off
            try
            {
                if (output != null) output.close();
                if (input != null) input.close();
            }
            catch (Exception e) {}
        }
        return "";
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        // you can update the onscreen progress bar or another UI elements
    }

    @Override
    protected void onPostExecute(String fileName)
    {
        // An empty string from doInBackground means the download failed; the listener is called
        // only with a real path.
        if(!fileName.equals("")) {
            // download has been completed
            QbitLogging.logMsg(TAG, "Download complete");
            delegate.processDownloadedFile(fileName);
        } else {
            // download failed
            QbitLogging.logMsg(TAG, "Download failed");
        }
    }
}
