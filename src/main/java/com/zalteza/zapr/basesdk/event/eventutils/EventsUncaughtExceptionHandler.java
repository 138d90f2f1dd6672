package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;

/**
 * <p>
 * Custom Uncaught Exception Handler to log the crash event.
 */
public class EventsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = EventsUncaughtExceptionHandler.class.getSimpleName();
    /**
     * Lock object used only for creating the singleton lazily.
     */
    private static final Object mutex = new Object();
    private static volatile EventsUncaughtExceptionHandler eventsUncaughtExceptionHandler;
    private transient Context appContext; // Application Context for the App
    private Thread.UncaughtExceptionHandler androidDefaultUEH;


    /*
    Get the instance of the EventUncaughtException handler.
     */
    public static EventsUncaughtExceptionHandler getInstance(Context context) {
        // A null context yields null, not an instance, so callers must check the result.
        if (context == null) {
            return null;
        }
        // The second null check inside the lock means two threads racing past the first check
        // still create only one instance.
        if (eventsUncaughtExceptionHandler == null) {
            synchronized (mutex) {
                if (eventsUncaughtExceptionHandler== null && context != null) {
                    // Only the application context is kept, so the singleton does not hold an
                    // Activity. Later calls with another context get this first instance.
                    eventsUncaughtExceptionHandler = new EventsUncaughtExceptionHandler(context.getApplicationContext());
                }
            }
        }
        return eventsUncaughtExceptionHandler;
    }

    /*
    Constructor of the Custom Exception Handler class.
     */
    private EventsUncaughtExceptionHandler(Context context) {
        // Captures whatever handler is the default at construction time; crashes are passed on to
        // it after being logged.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.appContext = context;
    }

    /*
    Function to handle the uncaught exception, log it as a fatal crash and pass it on to the default handler.
     */
    @Override
    public void uncaughtException(Thread t,
                                  Throwable e) {
        try {
            // Got before the flag is set, so a manager created here does not take this crash for
            // one of an earlier run and move it out of preferences while it is being written.
            EventsManager eventsManager = EventsManager.getInstance(appContext);
            // Record in shared preferences that a fatal crash occurred.
            SharedPreferences sharedPref = appContext.getSharedPreferences(
                    EventConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(EventConstants.IS_FATAL, true);
            // commit() writes synchronously, so the flag reaches disk before the process dies;
            // apply() would write asynchronously and could be lost.
            editor.commit();
            Event.EventBuilder eventBuilder = new Event.EventBuilder();
            eventBuilder.setSeverity(EventConstants.Severity.FATAL);
                // Wraps the Throwable as the cause of a new Exception.
                eventsManager.logCrash(new Exception(e),
                        eventBuilder);

        } catch (Exception | Error e1) {
            //Do nothing
        } finally {
            // The crash is always passed on to the default handler, even if logging failed.
            if (androidDefaultUEH != null) {
                androidDefaultUEH.uncaughtException(t, e);
            }
        }

    }
}
