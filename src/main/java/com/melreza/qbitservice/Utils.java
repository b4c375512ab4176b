/*
 * Static helpers for parsing "key=value" settings text, converting and scheduling times, querying
 * device, network and package state, and checking a URL in the background. The typed getters first
 * pull the raw value with the two-argument getValue and then convert it, falling back to the
 * caller's default. findNextSchedule builds on binaryStringToBitSet and stringTimeToCalendar, and
 * its result can feed getEndTime as the nextSchedule bound. Most failures turn into null, false,
 * zero or a default, and many are logged through QbitLogging rather than thrown. The only shared
 * state touched is Config: isWifiOnAndConnected writes currentConnectedSSID and printPreferences
 * reads the logging flag.
 */
package com.melreza.qbitservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

public class Utils {

    private static final String TAG = "Utils";

    private static final int BUFFER_SIZE = 2048;

    public static double round1(double d) {
        // Scales by ten, rounds with Math.round, which breaks ties toward positive infinity, and
        // scales back: 0.25 gives 0.3 but -0.25 gives -0.2.
        return Math.round(d * 10.0) / 10.0;
    }

    public static float round(float value, int places) {
        // Widens to double and uses the truncate-and-bump round(double, int) below, so the same
        // limit on the scaled value applies.
        return (float) round((double) value, places);
    }


    /**
     * Replaces every non-overlapping occurrence, scanning left to right and matching literally
     * rather than as a regex: replacing "aa" with "b" in "aaa" yields "ba".
     */
    public static String replace(String inputString, String substrToReplace, String replacementSubstr)
    {
        StringBuffer sb = new StringBuffer();
        int i = inputString.indexOf(substrToReplace);
        int substrLen = substrToReplace.length();
        int j = 0;
        while (i != -1) {
            sb.append(inputString.substring(j, i));
            sb.append(replacementSubstr);
            // Resume the search just past the match so replaced text is never rescanned.
            j = i + substrLen;
            i = inputString.indexOf(substrToReplace, j);
        }
        // Copy the tail after the last match, or the whole input when nothing matched.
        sb.append(inputString.substring(j, inputString.length()));
        return sb.toString();
    }

    /**
     * Splits on the literal delimiter, not a regex, and keeps empty pieces, trailing ones
     * included: "a,,b," with "," gives ["a", "", "b", ""], and an empty input gives one empty
     * string.
     */
    public static String[] split(String str, String delimeter) {
        Vector<String> vec = new Vector<String>();
        int i = str.indexOf(delimeter);
        while (i >= 0) {
            vec.addElement(str.substring(0, i));
            // Drop the consumed piece and its delimiter so the next indexOf searches only the
            // remainder.
            str = str.substring(i + delimeter.length());
            i = str.indexOf(delimeter);
        }
        vec.addElement(str);
        String returnStrings [] = new String[vec.size()];
        if (vec.size() > 0) {
            for (i=0; i < vec.size(); i++) {
                returnStrings[i] = vec.elementAt(i);
            }
        }
        return returnStrings;
    }


    //getValue without a default value
    public static String getValue(String str, String parameter) {
        // The key match ignores case and needs "=" right after the key, so "Port=8080" with "port"
        // yields "8080" while "Portal=1" yields null.
        try {
            if (str.toLowerCase().startsWith(parameter.toLowerCase() + "=")) {
                return str.substring(parameter.length() + 1);
            }
        } catch (Exception e) {
            // A null input throws inside the try, is logged here, and the method returns null.
            QbitLogging.logMsg(TAG, "Exception in getValue: ", e);
        }
        return null;
    }

    //getValue with default
    public static String getValue(String str, String parameter, String defaultValue) {
        // Returns the text after "key=" when the key matches case-insensitively, otherwise
        // defaultValue; a value equal to defaultValue falls through to the same result.
        if (str.toLowerCase().startsWith(parameter.toLowerCase() + "=")) {
            try {
                String value = str.substring(parameter.length() + 1);
                if (!value.equals(defaultValue))
                    return value;
            }
            catch (Exception e) {
            }

        }
        return defaultValue;
    }

    public static boolean getBooleanValue(String str, String parameter, boolean defaultValue) {
        // A missing key, an empty value or text other than "true" or "false" gives defaultValue:
        // "wifi=TRUE" yields true, "wifi=yes" yields defaultValue.
        return getValue(getValue(str, parameter), defaultValue);
    }

    public static boolean getValue(String str, boolean defaultValue) {
        if (str == null || str.length() <= 0)
            return defaultValue;

        // Lowercasing lets "TRUE" and "False" match the cases below.
        String boolStr = str.toLowerCase();
        switch (boolStr) {
            case "true":
                return true;
            case "false":
                return false;
            default:
                return defaultValue;
        }
    }

    public static int getIntValue(String str, String parameter, int defaultValue) {
        // A missing key or a value Integer.parseInt rejects, such as "12.5", yields defaultValue.
        return getValue(getValue(str,parameter), defaultValue);
    }

    public static int getValue(String str, int defaultValue) {
        if (str == null || str.length() <= 0)
            return defaultValue;

        try {
            // Parse failures, including values beyond the int range, are logged and fall back to
            // defaultValue.
            return Integer.parseInt(str);
        }
        catch (Exception e) {
            QbitLogging.logMsg(TAG, "Exception in getValue: ", e);
        }
        return defaultValue;
    }

    public static long getLongValue(String str, String parameter, long defaultValue) {
        // Unlike the int form, parse failures here are swallowed without logging; a value equal to
        // defaultValue returns defaultValue either way.
        String valStr = getValue(str,parameter);
        if (valStr == null || valStr.length() <= 0)
            return defaultValue;

        long returnVal;
        try {
            returnVal = Long.parseLong(valStr);
            if (returnVal != defaultValue)
                return returnVal;
        }
        catch (Exception e) {
        }
        return defaultValue;
    }

    public static int[] getIntArrayValue(String str, String parameter, int[] defaultValue) {
        // A missing key or empty value returns defaultValue itself; otherwise the value is split
        // on commas and "ids=3,x,7" yields [3, 0, 7], since an entry that fails to parse,
        // including one with spaces around it, stays 0.
        String valueStr = getValue(str, parameter);
        if (valueStr == null || valueStr.length() <= 0)
            return defaultValue;

        String[] stringArrayValue = split(valueStr, ",");
        int [] intArrayValue = new int[stringArrayValue.length];
        for (int index = 0; index < stringArrayValue.length; index++) {
            try {
                intArrayValue[index] = Integer.parseInt(stringArrayValue[index]);
            }
            catch (Exception e) {
            }
        }
        return intArrayValue;

    }


    public static String longTimeToString(long longTime, String timePatternString) {
        // Formats in UTC whatever the device zone, with a new formatter per call: 90000 ms with
        // "HH:mm:ss" gives "00:01:30".
        SimpleDateFormat timeFormatter = new SimpleDateFormat(timePatternString);
        timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(longTime);
        return timeFormatter.format(date);
    }

    public static Long stringTimeToLong(String stringTime, String timePatternString) {
        // Parses as UTC into epoch milliseconds; a null argument or unparsable text returns null,
        // with parse errors logged.
        if (stringTime == null || timePatternString == null)
            return null;

        SimpleDateFormat timeFormatter = new SimpleDateFormat(timePatternString);
        timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return timeFormatter.parse(stringTime).getTime();
        }
        catch (ParseException e) {
            QbitLogging.logMsg(TAG, "Exception in stringTimeToLong: ", e);
            return null;
        }
    }

    public static Date longTimeToDate(long longime) {
        return new Date(longime);
    }

    public static long dateToLongTime(Date date) {
        return date.getTime();
    }

    public static Calendar stringTimeToCalendar(String stringTime) {
        // Builds today's date in the device zone at the given "HH:mm" with seconds and
        // milliseconds zeroed; "08:30:15" is read as 08:30, and text without a colon or with
        // non-digits returns null after logging.
        try {
            Calendar cal = Calendar.getInstance();

            cal.setTimeInMillis(System.currentTimeMillis());
            // Calendar is lenient by default, so an hour such as 25 rolls into the next day rather
            // than failing.
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stringTime.split(":")[0]));
            cal.set(Calendar.MINUTE, Integer.parseInt(stringTime.split(":")[1]));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);


            return cal;
        }
        catch (Exception e) {
            QbitLogging.logMsg(TAG, "Exception in stringTimeToCalendar: ", e);
        }
        return null;
    }

    // Parses a base-2 string into a BitSet
    public static BitSet binaryStringToBitSet(String binaryString) {
        // Reads the string as a base-2 long, so bit 0 is the rightmost character: "1011" becomes
        // 11, setting bits 0, 1 and 3; non-binary characters or a value above Long.MAX_VALUE make
        // Long.valueOf throw.
        long numericValue = Long.valueOf(binaryString, 2);
        return BitSet.valueOf(new long[] {numericValue});
    }


    // Returns the next time (HH:mm) falling on one of the week days set in bitString
    public static Calendar findNextSchedule(String timeString, String bitString) {
        int i = 0;
        long currentTimeInMilli = System.currentTimeMillis();
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, and bit index plus one is compared
        // against it, so the rightmost character of bitString stands for Sunday.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        BitSet bitSet = binaryStringToBitSet(bitString);
        List<Long> timeList = new ArrayList<Long>();

        while (true) {
            // Each set bit yields one candidate time; nextSetBit returns -1 once no bits remain,
            // ending the loop.
            i = bitSet.nextSetBit(i);
            if (i < 0)
                break;
            else {
                Calendar cal = stringTimeToCalendar(timeString);
                // Converting the zero-based bit to a weekday number also moves the start of the
                // next nextSetBit search past this bit.
                ++i;
                // With today Wednesday (4) and only the Monday bit set (bitString "10", so i
                // becomes 2), the candidate moves 2 - 4 + 7 = 5 days ahead; today's own bit keeps
                // today unless the time has already passed.
                if (i <= currentDay) {
                    // an earlier day of the week, or today once the time has passed
                    if (i < currentDay || currentTimeInMilli > cal.getTimeInMillis())
                        cal.add(Calendar.DATE, i - currentDay + 7);
                }
                else {
                    // A later weekday this week: with today Monday (2) and the Friday bit set (i
                    // is 6), this adds 4 days.
                    cal.add(Calendar.DATE, i - currentDay);
                    if (currentTimeInMilli > cal.getTimeInMillis())
                        cal.add(Calendar.DATE, 7);
                }
                timeList.add(cal.getTimeInMillis());
            }
        }
        // Sorting puts the nearest candidate first, and the loop below takes the first one
        // strictly after now.
        Collections.sort(timeList);
        // With no set bits, or no candidate after now, the returned calendar stays at the current
        // time.
        Calendar nextCal = Calendar.getInstance();
        for (long time: timeList) {
            if (time > currentTimeInMilli) {
                nextCal.setTimeInMillis(time);
                break;
            }
        }
        return nextCal;
    }

    public static Calendar getEndTime(Calendar startTime, Calendar nextSchedule, String endTime) {
        // Places endTime ("HH:mm") on startTime's date, moves it a day ahead if that falls before
        // the start, then returns the earlier of it and nextSchedule: a 22:00 start with "06:00"
        // ends at 06:00 the next day unless nextSchedule comes first.
        Calendar endTimeCal = Calendar.getInstance();
        endTimeCal.setTimeInMillis(startTime.getTimeInMillis());
        endTimeCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTime.split(":")[0]));
        endTimeCal.set(Calendar.MINUTE, Integer.parseInt(endTime.split(":")[1]));
        endTimeCal.set(Calendar.SECOND, 0);
        endTimeCal.set(Calendar.MILLISECOND, 0);

        if (endTimeCal.getTimeInMillis() < startTime.getTimeInMillis())
            endTimeCal.add(Calendar.DATE, 1);

        // Only a strictly earlier nextSchedule wins; a tie returns endTimeCal.
        if (nextSchedule.getTimeInMillis() < endTimeCal.getTimeInMillis())
            return nextSchedule;
        else
            return endTimeCal;
    }

    public static String getTimezone() {
        TimeZone tz = TimeZone.getDefault();

        // getOffset at the current instant includes any daylight saving shift, and dividing
        // milliseconds by 60000 gives minutes: an offset of 3600000 ms yields 60.
        int diffInMinutes = tz.getOffset(new Date().getTime()) / 1000 / 60;
        // The result reads "minutes,ID name", and the display name is always the long
        // standard-time name in the default locale.
        return diffInMinutes + "," +
                tz.getID() + " " +
                tz.getDisplayName(false, TimeZone.LONG);
    }

    public static boolean isAirplaneModeOn(Context context) {

        // AIRPLANE_MODE_ON is stored as 0 or 1; a missing setting defaults to 0, meaning off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

    }

    public static boolean isWifiOnAndConnected(Context context) {
        // The shared SSID is cleared first so it stays empty whenever this returns false.
        Config.currentConnectedSSID = "";
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON

            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // A network id of -1 means the adapter is on but not associated with any access point.
            if( wifiInfo.getNetworkId() == -1 ){
                QbitLogging.logMsg(TAG, "WIFI: Not connected to any APs.");
                return false; // Not connected to an access point
            }
            // Stored lowercased with its surrounding quotes stripped, so a reported "Home" becomes
            // home and compares against plain names.
            Config.currentConnectedSSID = wifiInfo.getSSID().toLowerCase().replaceAll("\"","");
            QbitLogging.logMsg(TAG, "WIFI: Connected to: " + Config.currentConnectedSSID);
            return true; // Connected to an access point
        }
        else {
            QbitLogging.logMsg(TAG, "WIFI: Not turned on.");
            return false; // Wi-Fi adapter is OFF
        }
    }

    public static boolean haveNetworkConnection(Context cntx) {
        boolean networkStatus = false;

        try {
            ConnectivityManager conMgr = (ConnectivityManager)cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
            // A network that is still connecting counts as available; no active network means
            // false.
            if ((activeNetworkInfo != null) && activeNetworkInfo.isConnectedOrConnecting()) {
                networkStatus = true;
            }
            QbitLogging.logMsg(TAG, "haveNetworkConnection: " + networkStatus);
        }
        catch (Exception e) {
        }
        // Any exception, such as a missing ConnectivityManager, leaves the result false without
        // logging.
        return networkStatus;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches by fully qualified class name against every running service the system
            // reports to this caller.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void printPreferences(Context context, String... prefsToLoad) {
        // Does nothing unless logging is enabled in Config; output goes straight to Log.i, not
        // through QbitLogging.
        if (!Config.getLogging())
            return;
        // These fallbacks are used only if a key disappears between getAll and the typed read
        // below.
        Integer entint = -1;
        Boolean entboolean = false;
        Long entlong = Long.valueOf(-1L);
        Set<String> entSet = new HashSet<String>(1);
        entSet.add("Set Error!");
        Log.i("Loading Shared Prefs","-----------------------------------");
        Log.i("------------------","-------------------------------------");
        // Each argument names a private SharedPreferences file; a name with no stored entries
        // yields an empty map and only the separator line.
        for (String s: prefsToLoad) {
            SharedPreferences sp = context.getSharedPreferences(s, Context.MODE_PRIVATE);
            Map<String, ?> allEntries = sp.getAll();
            Object obj = null;

            for (String key : allEntries.keySet()) {
                Object entry = allEntries.get(key);
                if (entry instanceof String) {
                    obj = sp.getString(key, "error!");
                }
                if (entry instanceof Integer) {
                    obj = sp.getInt(key, entint);
                }
                if (entry instanceof Boolean) {
                    obj = sp.getBoolean(key, entboolean);
                }
                if (entry instanceof Long) {
                    obj = sp.getLong(key, entlong);
                }
                if (entry instanceof Set<?>) {
                    obj = sp.getStringSet(key, entSet);
                }
                // Each entry logs with the file and key as its tag and the value as its message.
                Log.i(String.format("Shared Preference : %s - %s", s, key), String.valueOf(obj));
            }

            Log.i("------------------","-------------------------------------");
        }
        Log.i("Loaded Shared Prefs","------------------------------------");
    }

    public static String getJSON(Object obj) {
        String jsonStr = null;

        // Serializes with a fresh default Jackson ObjectMapper on each call; any failure prints
        // the stack trace and returns null.
        ObjectMapper thisMapper = new ObjectMapper();
        try {
            jsonStr = thisMapper.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    /**
     * Checks if the device has an SDCard in it
     */
    public static boolean isSDCardPresent() {
        boolean isSDCardPresent = false;
        boolean isSDSupportedDevice = Environment.isExternalStorageRemovable();
        String SDCardState = Environment.getExternalStorageState();


        // Needs both removable primary external storage and the read-write mounted state, so a
        // read-only mount counts as absent.
        boolean isSDCardMounted = SDCardState.equals(Environment.MEDIA_MOUNTED);

        if(isSDSupportedDevice && isSDCardMounted)
            isSDCardPresent = true;

        return isSDCardPresent;
    }

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager){
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packagename, 0);
            // A disabled package reports false just like one that is not installed.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPackageNameFromArchive(String fullPath, PackageManager packageManager){
        // Parses the archive file at fullPath without installing it; an unreadable or invalid file
        // yields null.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(fullPath, PackageManager.GET_ACTIVITIES);
        String packageName = null;
        if(packageInfo != null)
            packageName = packageInfo.packageName;
        return packageName;
    }

    public static String getVersionNameFromArchive(String fullPath, PackageManager packageManager){
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(fullPath, PackageManager.GET_META_DATA);
        // Same archive parsing as above; null when the file cannot be parsed.
        return (packageInfo == null) ? null : packageInfo.versionName;
    }

    public static int getVersionCodeFromInstalledApp(String packageName, PackageManager packageManager){
        // Stays 0 when the package is missing or the lookup fails, so any positive newVersionCode
        // then counts as newer in isAppNewer.
        int versionCode = 0;
        try {
            // Gets the version code of the installed package
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            QbitLogging.logMsg(TAG, "getVersionCodeFromInstalledApp" + " Exception: ", e);
        }
        return versionCode;
    }

    public static Signature getSignatureFromInstalledApp(String packageName, PackageManager packageManager){
        // Stays null if the package is missing or lists no signatures, since both failures are
        // caught and logged.
        Signature signature = null;
        try {
            // Gets the first signature of the installed package
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signature = packageInfo.signatures[0];
        } catch (Exception e) {
            QbitLogging.logMsg(TAG, "getSignatureFromInstalledApp Exception Message: " + e.getMessage());
        }
        return signature;
    }

    public static boolean isAppNewer(String packageName, int newVersionCode, PackageManager packageManager) {
        // Returns true when the package is not installed or is disabled, or when newVersionCode is
        // strictly greater: installed 12 with new 12 returns false, with new 13 returns true.
        int installedVersionCode = 0;
        QbitLogging.logMsg(TAG, "Checking for existing app: " + packageName + " with newVersionCode: " + newVersionCode);

        // If it is installed, get its version code
        if (isPackageInstalled(packageName, packageManager)) {
            // Gets the version code of the installed package
            installedVersionCode = getVersionCodeFromInstalledApp(packageName, packageManager);
        } else {
            QbitLogging.logMsg(TAG, "App is not currently installed.");
            return true;
        }

        // Equal version codes take this branch too, so the same version returns false.
        if (newVersionCode <= installedVersionCode) {
            QbitLogging.logMsg(TAG,
                    "Installed app version (" + installedVersionCode + ") is greater than new version (" + newVersionCode + ")");
            return false;
        } else {
            QbitLogging.logMsg(TAG,
                    "Installed app version (" + installedVersionCode + ") is less than new version (" + newVersionCode + ")");
        }

        return true;
    }

    public static List<PermissionsList> checkAllPermissions(Context context) {
        // Lists every permission the manifest requests, in manifest order, with whether it is
        // granted; any failure, including a null requestedPermissions array when none are
        // requested, returns the entries gathered so far.
        List<PermissionsList> permissionsLists = new ArrayList<>();
        String packageName  = context.getPackageName();
        List<String> grantedList = new ArrayList<>();

        try {
            PackageManager packageManager = context.getPackageManager();

            PackageInfo packageInfo = packageManager
                    .getPackageInfo(packageName,
                            PackageManager.GET_PERMISSIONS);
            boolean isGranted;
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                // The granted state is one bit in the matching flags entry, tested with a mask.
                if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    isGranted = true;
                    grantedList.add(packageInfo.requestedPermissions[i]);
                } else {
                    isGranted = false;
                }
                permissionsLists.add(new PermissionsList(packageInfo.requestedPermissions[i], isGranted));
            }
        } catch (Exception e) {

        }

        return permissionsLists;

    }

    public static void keepScreenOnWhileDebugging(AppCompatActivity appCompatActivity) {
    }

    /**
     * The scaled value is cut to an int and bumped away from zero when the fraction is at least
     * 0.5, so round(1.25, 1) gives 1.3 and round(-2.6, 0) gives -3. The scaled value must fit in
     * an int.
     */
    public static double round (double value, int precision) {
        double multiplier = 1;
        // A zero or negative precision leaves the multiplier at 1, rounding to a whole number.
        while (precision-- > 0) {
            multiplier *= 10;
        }
        value *= multiplier;
        // The cast truncates toward zero, so negative values need the separate -0.5 check below.
        int roundIt = (int) value;
        double decPart = value - roundIt;
        if (decPart >= 0.5) roundIt++;
        else if (decPart <= -0.5) roundIt--;
        return roundIt / multiplier;
    }


    /**
     * Receives the URL check result; UrlCheck calls it from onPostExecute, on the UI thread.
     */
    interface OnURLCheckTaskCompleted {
        void onURLCheckTaskCompleted(Boolean connectionSuccessful);
    }

    /**
     * Sends a HEAD request to the first execute argument and reports true only for status 200; any
     * other status, a missing or malformed URL, or a network error reports false.
     */
    static class UrlCheck extends AsyncTask<String, Void, Boolean> {

        /**
         * Must be non-null, since onPostExecute calls it unconditionally.
         */
        private OnURLCheckTaskCompleted mCallBack;

        UrlCheck(OnURLCheckTaskCompleted callback) {
            this.mCallBack = callback;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mCallBack.onURLCheckTaskCompleted(result);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean connectSuccess = false;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                // HEAD asks only for the status and headers, so no response body is downloaded.
                connection.setRequestMethod("HEAD");
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    connectSuccess = true;
                }
            } catch (Exception ex) {
            } finally {
                // Disconnect runs on every path, including failures after the connection object
                // was created.
                if (connection != null) connection.disconnect();
            }
            return connectSuccess;
        }
    }

}
