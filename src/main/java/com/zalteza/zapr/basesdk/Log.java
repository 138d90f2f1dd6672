/*
 * Filters SDK log calls by one process-wide level before passing them to the platform log, and
 * loads optional key-value overrides from a properties file on external storage. The filter
 * compares the positions of the LOG_LEVEL constants, so their order is what it relies on.
 */
package com.zalteza.zapr.basesdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * SDK logger: level-filtered calls to android.util.Log.
 */
public class Log {

    private static final String TAG = "Zapr";

    /**
     * The order matters: later constants are more severe, and isLoggable compares their ordinals.
     */
    public enum LOG_LEVEL {
        verbose,
        debug,
        info,
        warn,
        error,
        none
    }

    /**
     * Until setLogLevel is called, only error messages get through.
     */
    private static LOG_LEVEL sLogLevel = LOG_LEVEL.error;

    /**
     * A null argument is ignored and the current level is kept.
     */
    public static void setLogLevel(LOG_LEVEL logLevel) {
        if (logLevel != null) {
            sLogLevel = logLevel;
        }
    }

    /**
     * Case-insensitive; an unknown or empty name gives none.
     */
    public static LOG_LEVEL getLogLevelValueForString(String logLevel) {
        if (logLevel != null) {
            for (LOG_LEVEL level : LOG_LEVEL.values()) {
                // Surrounding spaces are ignored, so " Warn " gives warn.
                if (level.name().equalsIgnoreCase(logLevel.trim())) {
                    return level;
                }
            }
        }
        return LOG_LEVEL.none;
    }

    private static boolean isLoggable(LOG_LEVEL level) {
        // A call passes when its level is at or after the current one: with the level at warn
        // (ordinal 3), warn and error pass but info (2) does not. Setting none turns off
        // everything.
        return sLogLevel != LOG_LEVEL.none && level.ordinal() >= sLogLevel.ordinal();
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        if (isLoggable(LOG_LEVEL.verbose)) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isLoggable(LOG_LEVEL.debug)) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isLoggable(LOG_LEVEL.info)) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isLoggable(LOG_LEVEL.warn)) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isLoggable(LOG_LEVEL.error)) android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable throwable) {
        if (throwable != null && isLoggable(LOG_LEVEL.debug)) {
            // Stack traces are written at debug level under the shared tag, not under the caller's
            // tag.
            android.util.Log.d(TAG, android.util.Log.getStackTraceString(throwable));
        }
    }

    /**
     * Reads zapr.properties from the app's external files directory; null when there is none.
     */
    public static Map<String, String> getOnDeviceCustomProperties(Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            // A missing external directory and a missing file are treated the same: both give
            // null.
            File file = dir == null ? null : new File(dir, Constants.PROPERTIES_FILE_NAME);
            if (file == null || !file.isFile()) {
                return null;
            }
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
            Map<String, String> map = new HashMap<>();
            // Only entries whose key and value are both strings are copied.
            for (String name : properties.stringPropertyNames()) {
                map.put(name, properties.getProperty(name));
            }
            return map;
        } catch (Exception e) {
            // A file that cannot be read is logged at debug level and gives null, so callers
            // cannot tell it apart from a missing file.
            printStackTrace(e);
            return null;
        }
    }
}
