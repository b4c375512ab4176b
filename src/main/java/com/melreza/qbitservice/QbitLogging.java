/*
 * Writes timestamped diagnostic messages to the Android system log and, when logging is on and
 * storage is writable, to a text file under the public Downloads folder. It also starts a logcat
 * process that writes to rotating files in that folder, and it builds an email that attaches the
 * zipped logs and carries device and memory details in its body. initLogging sets the shared paths
 * and file in Config, and logMsg calls it lazily. The other methods read those paths, so they
 * depend on initLogging having run first. The shared Time instance is the only state held in this
 * class.
 */
package com.melreza.qbitservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Logging functionality for QBit.
 */
public class QbitLogging {

    /**
     * Every report section built here ends its lines with this two-character terminator, while
     * logMsg ends each file entry with BufferedWriter.newLine().
     */
    private static final String CRLF = "\r\n";
    private static final String TAB = "\t";
    private static final String TAG = "QbitLogging";

    /**
     * Time is mutable and shared by every thread that logs, so logMsg locks on it across setToNow
     * and format.
     */
    private static Time now = new Time(); // Note: always call now.setToNow()!

    public static void initLogging(){
        if(Config.getLogging() && Config.qbitLogFile == null){
            Config.logFilesDir =
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath()
                            + File.separator + "qbitlogs" + File.separator;

            // getLogFiles, createLogCatFile and sendEmail build their paths from these fields, so
            // their paths exist only after this block has run.
            Config.qbitLogFilePath = Config.logFilesDir + "qbitlog.txt";
            Config.logCatLogFilePath = Config.logFilesDir + "logcat.txt";
            Config.qbitStackTraceFilePath = Config.logFilesDir + "qbitstacktrace.txt";

            // Without this permission no file is created and qbitLogFile stays null, so every
            // later logMsg call tries initLogging again.
            if (Config.getContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // A failure here is swallowed and leaves qbitLogFile null; logMsg then returns
                    // after writing only to the system log.
                    Config.qbitLogFile = FileOps.createFile(Config.qbitLogFilePath);
                } catch (Exception ignored) {}

                // Let the logcat writing be a child process of Qbit.
                try{
                    // -r 5120 rotates the output after 5120 KB and -n 4 keeps four rotated files;
                    // -v time prefixes each line with its time. The process is started and not
                    // waited for.
                    Config.logCatCommandLine = "logcat -n 4 -r 5120 -v time -f "
                            + FileOps.createFile(Config.logCatLogFilePath).getAbsolutePath();
                    Runtime.getRuntime().exec(Config.logCatCommandLine);

                } catch (Exception ignored) { }
            }
        }
        // This runs on every call, whether or not logging is enabled or a file was made.
        Thread.setDefaultUncaughtExceptionHandler(new QbitExceptionHandler());
    }

    public static void logMsg(String tag, String msg, Exception ex){
        Log.e(tag, msg, ex);

        if(!Environment.getExternalStorageDirectory().canWrite())
            return;

        String msgStr = msg + ": " + ex.toString() + ": " + CRLF + getStackTrace(ex);
        logMsg(tag, msgStr);
    }

    /**
     * The system log always gets the message; the file is touched only when external storage is
     * writable and logging is enabled, checked in that order.
     */
    public static void logMsg(String tag, String msg){
        Log.d(tag, msg);

        if(!Environment.getExternalStorageDirectory().canWrite())
            return;

        if (!Config.getLogging())
            return;


        if(null == Config.qbitLogFile){
            initLogging();
        }

        BufferedWriter writer = null;

        try {
            if(Config.qbitLogFile == null){
                initLogging();
            }
            // no log file could be made: the message goes to the system log alone
            if (Config.qbitLogFile == null)
                return;

            // Roll the log over once it grows past 10 MB.
            if (Config.qbitLogFile.length() > 10485760L) {
                // A file of 10,485,761 bytes triggers the rename; qbitLogFile still names the
                // original path, so the FileWriter below starts a new file there.
                FileOps.renameFile(Config.qbitLogFilePath, Config.qbitLogFilePath + ".old");
            }

            String time;
            synchronized (now) {
                now.setToNow();
                // This yields a 24-hour, second-resolution stamp such as year-month-day
                // hours:minutes:seconds.
                time = now.format("%Y-%m-%d %H:%M:%S");
            }
            // Append mode keeps earlier entries; the file is opened and closed once per message.
            writer = new BufferedWriter(new FileWriter(Config.qbitLogFile, true));
            writer.append(time + " - " + tag + " - " + msg);
            writer.newLine();

        } catch (FileNotFoundException e) {
            // When the file cannot be opened, for example after the folder was removed, it is
            // recreated, but the current message is not written.
            try {
                Config.qbitLogFile = FileOps.createFile(Config.qbitLogFilePath);
            } catch (IOException e2) {
                e2.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Flushing and closing in finally releases the file even when the append failed.
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The TRID line is followed by every public String field of Build read by reflection;
     * non-String fields are skipped. For static fields the object passed to get is ignored.
     */
    public static String getDeviceInfo(){
        StringBuilder deviceInfoStrBld = new StringBuilder();
        deviceInfoStrBld.append("TRID = " + Config.getTRID() + CRLF);
        // reflection magic for fetching em all:

        Field[] fields = Build.class.getFields();
        for(Field field : fields){
            if(field.getType().equals(String.class)){
                try{
                    deviceInfoStrBld.append(field.getName() + " = ");
                    deviceInfoStrBld.append("" + field.get(Build.class));
                    deviceInfoStrBld.append(CRLF);
                } catch(Exception e){
                    // The loop continues after an exception, so a line may end at "NAME = " with
                    // no value.
                    QbitLogging.logMsg(TAG, "Build info exception.", e);
                }
            }
        }
        deviceInfoStrBld.append("-------------------------------"+CRLF+CRLF);

        return deviceInfoStrBld.toString();
    }

    /**
     * System-wide figures come first, then one block per running process as reported by
     * ActivityManager.
     */
    private static String getMemoryInfo() {
        StringBuilder memoryInfoStrBld = new StringBuilder();

        ActivityManager activityManager = (ActivityManager) Config.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        memoryInfoStrBld.append(" memoryInfo.availMem " + memoryInfo.availMem + CRLF);
        memoryInfoStrBld.append(" memoryInfo.lowMemory " + memoryInfo.lowMemory + CRLF);
        memoryInfoStrBld.append(" memoryInfo.threshold " + memoryInfo.threshold + CRLF + CRLF);

        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        // The TreeMap orders the per-process blocks by ascending pid and maps each pid back to its
        // name.
        Map<Integer,String> processes = new TreeMap<>();
        for (ActivityManager.RunningAppProcessInfo r : procList) {
            processes.put(r.pid, r.processName);
        }

        for (Integer pid : processes.keySet()) {
            // The pid is queried alone in a one-element array, so each returned entry belongs to
            // that pid and the inner loop runs once.
            int[] piArray = new int[1];
            piArray[0] = pid;
            Debug.MemoryInfo[] processMemoryInfo = activityManager.getProcessMemoryInfo(piArray);
            for (Debug.MemoryInfo pidMemInfo : processMemoryInfo) {
                // This prints a header such as "** MEMINFO in pid 1234 [name] **" for the figures
                // below it; Debug.MemoryInfo totals are in kilobytes.
                memoryInfoStrBld.append(String.format("** MEMINFO in pid %d [%s] **"+CRLF, piArray[0], processes.get(piArray[0])));
                memoryInfoStrBld.append(" pidMemoryInfo.getTotalPrivateDirty(): " + pidMemInfo.getTotalPrivateDirty() + CRLF);
                memoryInfoStrBld.append(" pidMemoryInfo.getTotalPss(): " + pidMemInfo.getTotalPss() + CRLF);
                memoryInfoStrBld.append(" pidMemoryInfo.getTotalSharedDirty(): " + pidMemInfo.getTotalSharedDirty() + CRLF);
            }
        }
        memoryInfoStrBld.append("-------------------------------"+CRLF+CRLF);
        return memoryInfoStrBld.toString();
    }

    /**
     * Any exception in these steps abandons the email and is logged instead.
     */
    public static void sendEmail(Context context, String type){
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version and the caller's type form the subject, e.g. version 1.2 and type
            // "crash" give "Qbit v1.2 Log crash".
            String version = pInfo.versionName;

            // -d: logcat writes what it holds and exits, before the files are zipped
            Config.logCatCommandLine = "logcat -d -b all -v time -f "
                    + FileOps.createFile(Config.logFilesDir + "logcat-all.txt").getAbsolutePath();
            // waitFor blocks until the dump finishes, so logcat-all.txt is complete when FileOps
            // zips the folder.
            Runtime.getRuntime().exec(Config.logCatCommandLine).waitFor();

            // First we create one zip file containing all of the Qbit log files.
            File zipFile = FileOps.getLogFilesAsZip();
            // Now create URI for that zip file.
            Uri uri = FileProvider.getUriForFile(context, "com.melreza.qbitservice.original.provider", zipFile);


            // The body is plain text made of device info followed by memory info; the zip travels
            // as the stream extra.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            String[] TO = {"support@logs.example", "developer@logs.example"};
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Qbit v" + version + " Log " + type);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getDeviceInfo() + getMemoryInfo());

            // Add zip file containing all of the Qbit log files to the email.
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this grant the receiving app could not read the FileProvider content URI.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(Intent.createChooser(emailIntent, "Email:"));
        } catch (Exception ex) {
            QbitLogging.logMsg(TAG, "Build info exception.", ex);
        }
    }

    /**
     * Collects file URIs for whichever of the six log paths exist, in the fixed order: log, its
     * .old, logcat, its .old, stack trace, its .old. The list is empty when none exist.
     */
    private static ArrayList<Uri> getLogFiles() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        File qbitLog = new File(Config.qbitLogFilePath);
        if(qbitLog.exists()) {
            uris.add(Uri.fromFile(qbitLog));
        }
        File qbitOldLog = new File(Config.qbitLogFilePath + ".old");
        if(qbitOldLog.exists()) {
            uris.add(Uri.fromFile(qbitOldLog));
        }

        File logCatLog = new File(Config.logCatLogFilePath);
        if(logCatLog.exists()) {
            uris.add(Uri.fromFile(logCatLog));
        }

        File logCatOldLog = new File(Config.logCatLogFilePath + ".old");
        if(logCatOldLog.exists()) {
            uris.add(Uri.fromFile(logCatOldLog));
        }

        File qbitStackTraceLog = new File(Config.qbitStackTraceFilePath);
        if(qbitStackTraceLog.exists()) {
            uris.add(Uri.fromFile(qbitStackTraceLog));
        }

        File qbitOldStackTraceLog = new File(Config.qbitStackTraceFilePath + ".old");
        if(qbitOldStackTraceLog.exists()) {
            uris.add(Uri.fromFile(qbitOldStackTraceLog));
        }

        return uris;
    }

    /**
     * An existing logcat file is first moved to .old, otherwise an empty one is created; then -d
     * dumps the current buffer into that path once.
     */
    public static void createLogCatFile(){
        try {
            File logcatFile = new File(Config.logCatLogFilePath);
            if(logcatFile.exists()){
                FileOps.renameFile(Config.logCatLogFilePath, Config.logCatLogFilePath + ".old");
            } else {
                FileOps.createFile(Config.logCatLogFilePath);
            }
            Runtime.getRuntime().exec("logcat -d -v time -f " + logcatFile.getAbsolutePath());
            // Busy-waits without sleeping until the path is writable, which happens once logcat
            // has created the file.
            while(!logcatFile.canWrite()){
                //spinlock.
            }
        } catch (Exception ex) {
            QbitLogging.logMsg(TAG, "Build info exception.", ex);
        }
    }

    /**
     * Only the direct cause is expanded; deeper causes are not followed. With no cause, the Cause
     * header is followed straight by the closing separator.
     */
    public static String getStackTrace(Exception ex) {
        StringBuilder stackTraceStrBldr = new StringBuilder();
        StackTraceElement[] stackTraceElements = ex.getStackTrace();

        stackTraceStrBldr.append(ex.toString() + CRLF);
        stackTraceStrBldr.append("--------- Stack trace ---------"+CRLF);
        for (int i = 0; i < stackTraceElements.length; i++) {
            // Each frame sits on its own tab-indented line between the header and separator lines.
            stackTraceStrBldr.append(TAB + stackTraceElements[i].toString() + CRLF);
        }
        stackTraceStrBldr.append("-------------------------------"+CRLF);
        stackTraceStrBldr.append("--------- Cause ---------"+CRLF);
        Throwable cause = ex.getCause();
        if(cause != null) {
            stackTraceStrBldr.append(cause.toString() + CRLF);
            stackTraceElements = cause.getStackTrace();
            for (int i = 0; i < stackTraceElements.length; i++) {
                stackTraceStrBldr.append(TAB + stackTraceElements[i].toString() + CRLF);
            }
        }
        stackTraceStrBldr.append("-------------------------------"+CRLF);

        return stackTraceStrBldr.toString();
    }
}
