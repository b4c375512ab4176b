/*
 * Fetches the device configuration from the server on a background IntentService thread and
 * applies it. getConfigFromServer is the entry point: when no fetch is pending and a network is
 * up, it sets gettingConfig and starts ConfigService. That service's onHandleIntent posts the
 * TRID, reads the whole reply, saves it to a file and to Config, passes it to
 * Config.processBaseConfig and then runs the performAdditionalSetup hook. The static gettingConfig
 * flag is shared by all callers. It is cleared only in onHandleIntent's finally block or when
 * starting the service throws, so later calls do nothing until the running fetch ends.
 */
package com.melreza.qbitservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseConfigService extends IntentService
{
  private static final String TAG = "ConfigService";
  /**
   * Static context handed to FileOps when the fetched config is saved; each construction
   * overwrites it with Config.getContext().
   */
  public static Context _context;

  public BaseConfigService()
  {
      super(TAG);
      _context = Config.getContext();
  }

  /**
   * Blocks a second fetch from being started while one is pending or running; see
   * getConfigFromServer and the finally block of onHandleIntent.
   */
  private static boolean gettingConfig = false;

  public static void getConfigFromServer(Context context)
  {
    try
    {
      if (!gettingConfig && Utils.haveNetworkConnection(context))
      {
        gettingConfig = true;
        context.startService(new Intent(context, ConfigService.class));
      }
    }
    catch (Exception e)
    {
      // Clearing the flag when startService throws lets the next call retry instead of staying
      // blocked.
      gettingConfig = false;
      QbitLogging.logMsg(TAG, "Exception in ConfigService.getConfigFromServer", e);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  synchronized protected void onHandleIntent(Intent intent)
  {
      try
      {
          URL url = new URL(Config.getServer() + "/rest/getconfig.aspx");
          HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
          urlConnection.setRequestMethod("POST");
          urlConnection.setDoOutput(true);
          urlConnection.setDoInput(true);
          urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
          // Reads block for at most 10 seconds and connecting for at most 15, so a stalled server
          // ends in a caught exception and the finally block still clears gettingConfig.
          urlConnection.setReadTimeout(10000);
          urlConnection.setConnectTimeout(15000);
          urlConnection.connect();
          QbitLogging.logMsg("QbitService", "Getting Config from Server: " + urlConnection.getURL());
          try
          {
              // Uri.encode percent-escapes the TRID so it can't break the form body; a TRID of A B
              // is sent as trid=A%20B&knoxkey=kpe.
              String str = "trid=" + Uri.encode(Config.getTRID()) + "&knoxkey=kpe";

              DataOutputStream dout = new DataOutputStream(urlConnection.getOutputStream());
              dout.writeBytes(str);
              dout.flush();
              dout.close();

              try
              {
                  try
                  {
                      // Only HTTP 200 is processed; any other status is just logged and leaves the
                      // saved config and the loaded-initial-config pref untouched.
                      int responseCode = urlConnection.getResponseCode();
                      if (responseCode == HttpURLConnection.HTTP_OK)
                      {
                          InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                          String result = readStream(inputStream);
                          inputStream.close();
                          QbitLogging.logMsg(TAG, "result from server: " + result);
                          // The reply is saved and cached in Config.configFile before the empty
                          // check, so an empty body still replaces the previous copy.
                          FileOps.saveConfigToFile(_context, result);
                          Config.configFile = result;

                          if (!TextUtils.isEmpty(result))
                          {
                              QbitLogging.logMsg("QbitService", "getConfig: " + result);

                              Config.processBaseConfig(result);
                              // The hook runs on a freshly constructed ConfigService, not on this
                              // instance, and only for a non-empty reply.
                              new ConfigService().performAdditionalSetup();
                          }
                          else
                          {
                              QbitLogging.logMsg("QbitService", "getConfig: Got nothing");
                          }

                          // Set after any 200 reply, including an empty one.
                          PrefUtils.setPrefs(BaseConfig.PrefEnums.PREF_LOADED_INITIAL_CONFIG, true);
                      }
                      else
                      {
                          QbitLogging.logMsg(TAG, "Server sent responseCode: " + responseCode + " responseMessage: " + urlConnection.getResponseMessage());
                      }
                  }
                  catch (Exception e)
                  {
                      QbitLogging.logMsg(TAG, "Exception in BaseConfigService.onHandleIntent", e);
                  }
              }
              finally
              {
                  urlConnection.disconnect();
              }
          }
          catch (Exception e)
          {
              QbitLogging.logMsg("QbitService", "IOException in ConfigService.getConfig", e);
          }
      }
      catch (Exception e)
      {
          QbitLogging.logMsg("QbitService", "Exception in ConfigService.getConfig", e);
      }
      finally
      {
          // Runs even after a timeout or parse error, so a later getConfigFromServer call can
          // start a new fetch.
          gettingConfig = false;
          stopSelf();
      }
  }

  private String readStream(InputStream is) throws IOException
  {
      BufferedReader in = new BufferedReader(new InputStreamReader(is));
      StringBuilder str = new StringBuilder();
      String line = null;
      while ((line = in.readLine()) != null)
      {
          // Every line, the last included, gets CRLF appended, so a one-line body abc comes back
          // as abc\r\n and any body with at least one line is non-empty.
          str.append(line+"\r\n");
      }
      return str.toString();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

    //override to perform additional steps after getting the config
    public void performAdditionalSetup()
    {
    }

}
