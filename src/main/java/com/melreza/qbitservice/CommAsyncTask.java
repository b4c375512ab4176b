package com.melreza.qbitservice;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts numbered messages to the server, one at a time and in order, off the main thread. A message
 * that can't be sent is kept in the cache file, when asked, and sent by sendCached once the network
 * is back.
 */
public class CommAsyncTask
{
    private static final String TAG = "CommAsyncTask";
    private static final String CRLF = "\r\n";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void send(Context context, int id, String data, boolean cacheIfNotSent)
    {
        send(context, null, id, data, cacheIfNotSent);
    }

    /**
     * The form holds the TRID, the message id, its data, the time in seconds and, with a location,
     * the fix.
     */
    public void send(Context context, Location location, int id, String data, boolean cacheIfNotSent)
    {
        String form = "trid=" + Uri.encode(Config.getTRID()) + "&id=" + id
                + "&data=" + Uri.encode(data == null ? "" : data)
                + "&time=" + (System.currentTimeMillis() / 1000);
        if (location != null)
        {
            form += "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude()
                    + "&alt=" + location.getAltitude() + "&acc=" + location.getAccuracy()
                    + "&spd=" + location.getSpeed() + "&hdg=" + location.getBearing()
                    + "&fix=" + (location.getTime() / 1000);
        }
        final String message = form;
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable()
        {
            public void run()
            {
                if (!post(appContext, message) && cacheIfNotSent)
                    FileOps.saveCacheToFile(appContext, new StringBuffer(message + CRLF));
            }
        });
    }

    /**
     * Sends the cached messages; those that fail again go back into the cache.
     */
    public void sendCached(Context context)
    {
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable()
        {
            public void run()
            {
                if (!new File(appContext.getFilesDir(), Config.qbitCacheFilePath).exists())
                    return;
                String cache = FileOps.readCacheFromFile(appContext).toString();
                appContext.deleteFile(Config.qbitCacheFilePath);
                for (String message : Utils.split(cache, CRLF))
                {
                    if (!message.isEmpty() && !post(appContext, message))
                        FileOps.saveCacheToFile(appContext, new StringBuffer(message + CRLF));
                }
            }
        });
    }

    private boolean post(Context context, String message)
    {
        if (!Utils.haveNetworkConnection(context))
            return false;

        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(Config.getServer() + "/rest/message.aspx");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            DataOutputStream dout = new DataOutputStream(urlConnection.getOutputStream());
            dout.writeBytes(message);
            dout.close();
            return urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
        }
        catch (Exception e)
        {
            QbitLogging.logMsg(TAG, "Exception sending message", e);
            return false;
        }
        finally
        {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }
}
