package com.tellalin.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.tellalin.sdk.debugging.Logger;

/**
 * Reports SDK events to the tracker log and messages to the user.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Context context, String message) {
        Logger.logTracker(ScreenDimensions.getTimestamp() + " " + message);
    }

    public static void showMessage(Context context, String message) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
