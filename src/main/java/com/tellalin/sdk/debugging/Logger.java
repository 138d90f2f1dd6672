/*
 * Keeps a static, globally switched logger that mirrors messages to logcat and appends them to a
 * text file for each application. Every logging entry point does nothing until setShouldLog turns
 * the shared shouldLog flag on. The first file write resolves logFile through getLogFile, which
 * uses the application id from AdManager and the storage permission to pick a location. Tracker
 * messages go to a second file chosen by the same rules and never reach logcat. exportLog and
 * exportLogToCloud copy or share logFile, but only after some earlier write has resolved it.
 */
package com.tellalin.sdk.debugging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Keep;
import android.util.Log;
import android.widget.Toast;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.ErrorReporter;
import com.tellalin.sdk.utils.FileUtils2;
import com.tellalin.sdk.utils.FolderPicker;
import com.tellalin.sdk.utils.ScreenDimensions;
import com.tellalin.sdk.utils.StringUtils2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * For logging debug messages during development and maintenance.
 */
@Keep
public class Logger {

    private static final String TAG = "[POKKT-LOG][v7.2.0][p1]";
    /**
     * Off by default, so every d/e/i/v/w, tracker, stack-trace and toast call is a no-op until
     * setShouldLog enables it.
     */
    private static boolean shouldLog = false;
    /**
     * Resolved lazily on the first saveToFile and then reused for the process; the export methods
     * refuse to run while it is still null.
     */
    private static File logFile;
    /**
     * Written as the second field of each file line; filled by setShouldLog, or lazily by
     * saveToFile when still empty.
     */
    private static String packageName = "";
    /**
     * Resolved lazily by saveToTrackerFile, independently of logFile.
     */
    private static File trackerLogFile = null;

    /**
     * Writes the message and then the stack trace straight after it with no separator; a null
     * throwable yields the message alone.
     */
    private static String buildExceptionString(String msg, Throwable e) {
        StringWriter sw = new StringWriter();
        sw.write(msg);
        if (e != null) {
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
        }
        return sw.toString();
    }


    /**
     * Appends to the file first, then sends to logcat; e, i, v and w follow the same pattern at
     * their own logcat levels.
     */
    public static void d(String msg) {
        if (shouldLog) {
            saveToFile(msg);
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (shouldLog) {
            saveToFile(msg);
            Log.e(TAG, msg);
        }
    }

    /**
     * Needs a non-null activity, storage permission and an already-resolved logFile; otherwise it
     * shows a message and opens no picker.
     */
    public static void exportLog(Activity activity) {
        if (isLogFileExists(activity, false)) {
            FolderPicker folderPickerHelper = new FolderPicker(activity, new FolderPicker.FolderPickerListener() {
                @Override
                public void onFolderSelected(String folderPath) {
                    Log.d(TAG, folderPath);
                    if (CampaignUtils.isValid(folderPath)) {
                        // The destination name is fixed, so exporting again to the same folder
                        // targets the same file.
                        File destFile = new File(folderPath + "/pokktlogs.txt");
                        try {
                            // Creates the target only when absent; a false result or an
                            // IOException logs an error and aborts before any copy.
                            if (!destFile.exists()) {
                                if (!destFile.createNewFile()) {
                                    Log.e(TAG, "Could not create target file.. choose a different folder.");
                                    return;
                                }
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "Could not create target file.. choose a different folder.", e);
                            return;
                        }
                        // Checked again because the earlier block only guarantees existence when
                        // creation succeeded or the file was already there.
                        if (destFile.exists()) {
                            FileUtils2.copy(logFile, destFile);
                        } else {
                            Log.d(TAG, "Failed to copy log file");
                        }

                    } else {
                        Log.d(TAG, "Invalid chosen directory");
                    }
                }
            });
            folderPickerHelper.show();
        } else {
            ErrorReporter.showMessage(activity, "Log File Not Present");
        }
    }

    /**
     * Skips the storage-permission check because the file is handed to another app through the
     * chooser. Errors from starting the chooser are logged and reported to the user.
     */
    public static void exportLogToCloud(Context context) {
        // Because bypassPermission is true here, only a null context or an unresolved logFile
        // blocks the share.
        if (isLogFileExists(context, true)) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
                context.startActivity(Intent.createChooser(sendIntent, "Export Log"));
            } catch (Throwable e) {
                Log.e(TAG, "Could not export log", e);
                ErrorReporter.showMessage(context, "Could not export log");
            }
        } else {
            ErrorReporter.showMessage(context, "Log File Not Present");
        }
    }

    /**
     * Builds the name from the application id (an id of abc gives a file ending in _abc.txt) and
     * creates it if missing. Returns null when the id is invalid, when there is no permission and
     * no context, or when createNewFile returns false. If an exception is thrown, it is logged and
     * whatever file object was built is still returned.
     */
    private static File getLogFile(Context c) {
        File file = null;
        try {
            String pid = AdManager.getInstance().getApplicationId();
            if (CampaignUtils.isValid(pid)) {
                // With storage permission the file goes to the external storage root; without it,
                // it goes to the app's private files directory, which needs a non-null context.
                if (ScreenDimensions.hasStoragePermission(c)) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pokktlogs_" + pid + ".txt");
                } else {
                    if (c != null)
                        file = new File(c.getFilesDir().getAbsolutePath() + "/pokktlogs_" + pid + ".txt");
                }
            }
            if (file == null)
                return null;
            if (!file.exists()) {
                if (!file.createNewFile())
                    return null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return file;
    }

    public static boolean getShouldLog() {
        return shouldLog;
    }

    /**
     * Same resolution rules as getLogFile, with the tellalinTrackerlogs_ prefix.
     */
    private static File getTrackerLogFile(Context c) {
        File file = null;
        try {
            String pid = AdManager.getInstance().getApplicationId();
            if (CampaignUtils.isValid(pid)) {
                if (ScreenDimensions.hasStoragePermission(c)) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tellalinTrackerlogs_" + pid + ".txt");
                } else {
                    if (c != null)
                        file = new File(c.getFilesDir().getAbsolutePath() + "/tellalinTrackerlogs_" + pid + ".txt");
                }
            }
            // Unlike getLogFile, this case is logged before returning null.
            if (file == null) {
                Log.e(TAG, "Could not create tracker log file");
                return null;
            }
            if (!file.exists()) {
                if (!file.createNewFile())
                    return null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return file;
    }

    public static void i(String msg) {
        if (shouldLog) {
            saveToFile(msg);
            Log.i(TAG, msg);
        }
    }

    /**
     * Checks in order: non-null context, then storage permission unless bypassed, then that
     * logFile has been resolved. It does not check that the file is still on disk.
     */
    private static boolean isLogFileExists(Context context, boolean bypassPermission) {
        if (context == null) {
            Log.d(TAG, "Null context");
            return false;
        } else if (!bypassPermission && !ScreenDimensions.hasStoragePermission(context)) {
            Log.d(TAG, "Unable To Write To External Storage. No Permission.");
            return false;
        } else if (logFile == null) {
            Log.e(TAG, "Could not export log as log file is not initialized yet !!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Tracker lines get no timestamp or package prefix and are not sent to logcat.
     */
    public static void logTracker(String msg) {
        if (shouldLog) {
            saveToTrackerFile(msg);
        }
    }

    /**
     * The file receives the message plus the full trace, while logcat receives the throwable
     * through Log.e.
     */
    public static void printStackTrace(String msg, Throwable t) {
        if (shouldLog) {
            String exception = buildExceptionString(msg, t);
            saveToFile(exception);
            Log.e(TAG, msg, t);
        }
    }

    /**
     * Uses an empty message, so the file entry starts directly with the trace.
     */
    public static void printStackTrace(Throwable ex) {
        printStackTrace("", ex);
    }

    /**
     * Opens a fresh append-mode writer for each call and closes it, so no handle is held between
     * calls. Each entry is time in milliseconds, package and message separated by spaces, then a
     * blank line; for example, at 1000 ms for package a.b, "hi" becomes "1000 a.b hi" and an empty
     * line. All exceptions are swallowed. If no file can be resolved, the message is dropped and
     * resolution is retried on the next call.
     */
    private static void saveToFile(String msg) {
        java.io.BufferedWriter writer = null;
        try {
            if (logFile == null) {
                logFile = getLogFile(AdManager.getInstance().getApplicationContext());
            }
            if (logFile != null) {
                writer = new java.io.BufferedWriter(new FileWriter(logFile, true));
                // Covers the case where setShouldLog received a null context and left the name
                // empty.
                if (!StringUtils2.isNotEmpty(packageName))
                    packageName = AdManager.getInstance().getApplicationContext().getPackageName();
                writer.write(System.currentTimeMillis() + " " + packageName + " " + msg);
                writer.newLine();
                writer.newLine();
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                }
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Same open-append-close cycle as saveToFile, but writes the raw message with no prefix.
     */
    private static void saveToTrackerFile(String msg) {
        java.io.BufferedWriter writer = null;
        try {
            if (trackerLogFile == null) {
                trackerLogFile = getTrackerLogFile(AdManager.getInstance().getApplicationContext());
            }
            if (trackerLogFile != null) {
                writer = new java.io.BufferedWriter(new FileWriter(trackerLogFile, true));
                writer.write(msg);
                writer.newLine();
                writer.newLine();
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                }
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Switches logging for the whole process; a null context keeps the previous package name.
     */
    public static void setShouldLog(Context c, boolean shouldLog) {
        Logger.shouldLog = shouldLog;
        if (c != null)
            packageName = c.getPackageName();
    }

    /**
     * Shows a long toast only while logging is enabled.
     */
    public static void showToast(Context c, String msg) {
        if (shouldLog) {
            Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void v(String msg) {
        if (shouldLog) {
            saveToFile(msg);
            Log.v(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (shouldLog) {
            saveToFile(msg);
            Log.w(TAG, msg);
        }
    }

}
