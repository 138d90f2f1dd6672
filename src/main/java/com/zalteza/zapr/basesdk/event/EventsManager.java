/*
 * Records SDK crash and debug events, keeps them in a local database and sends them in batches to
 * per-type HTTP endpoints, with a shared block of device and app details attached. A lazily built
 * singleton gathers fixed device facts once, and each logged event gets a fresh snapshot of
 * network, locale and memory state before it is turned into a JSON row. Non-fatal events are
 * inserted on a background thread and then call manageEventDataUpload, which picks a batch once a
 * count threshold is met, marks it and posts it through the shared request executor. Fatal events
 * are instead appended to a preference string, and checkForUnhandledCrashes moves them into the
 * database when a later instance starts with the isFatal flag set. The network listener deletes
 * the ids the server confirms, resets the rest, trims each type to its record cap and starts the
 * next round. Each public entry point returns early unless the static isSdkAlive flag, read from
 * preferences, is true.
 */
package com.zalteza.zapr.basesdk.event;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManagerModel;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.basesdk.event.datamodels.EventDataDBModel;
import com.zalteza.zapr.basesdk.event.eventutils.DatabaseManager;
import com.zalteza.zapr.basesdk.event.eventutils.EventAlarmReceiver;
import com.zalteza.zapr.basesdk.event.eventutils.EventConstants;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;
import com.zalteza.zapr.basesdk.net.GenericHttpResponse;
import com.zalteza.zapr.basesdk.net.NetworkError;
import com.zalteza.zapr.basesdk.net.NetworkRequestListener;
import com.zalteza.zapr.basesdk.net.NetworkRequestWorker;
import com.zalteza.zapr.basesdk.net.RequestPoolExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the singleton plus cached device state. Its methods run on the caller's thread, a plain
 * Thread, AsyncTask workers and whatever thread the request worker reports on, so the two upload
 * methods are synchronized on the instance.
 */
public class EventsManager {
    private String TAG = EventsManager.class.getSimpleName();
    private static final String TABLE_NAME = "zapr_ad_debug";

    /**
     * Comes from getApplicationContext, so no Activity is held. It is static so the anonymous
     * tasks and the listener share it, and it is set only in the constructor, so each method that
     * reads it depends on getInstance having run.
     */
    private static Context mContext;
    /**
     * volatile lets the double-checked locking in getInstance hand a fully constructed object to
     * other threads.
     */
    private static volatile EventsManager eventsManager = null;
    /**
     * Gate for each logging and upload entry point. getInstance loads it from the isAlive
     * preference, manageEventDataUpload reloads it, and setIsSdkAlive can change it in between.
     */
    private static boolean isSdkAlive = false;
    /**
     * Lock used only while the first instance is being built.
     */
    private static final Object mutex = new Object();

    /**
     * The settings source that initialzeDefaults reads again before each log or upload, so later
     * changes to the settings take effect.
     */
    private BaseSettingsManager baseSettingsManager;
    private BaseSettingsManagerModel baseSettingsManagerModel;
    /**
     * The event table. Each insert, status change, count and delete in this class goes through it.
     */
    private DatabaseManager databaseManager;

    //Device Params
    private String bundle;
    private String sdkVer;
    private String appName;
    private String androidId;
    private String appVer;
    private String osName;
    private String devHwv;
    private String devMake;
    private String devModel;
    private String devLocale;
    private String devCountry;

    /**
     * These flags only ever move from false to true, and only once, in the constructor. A
     * permission granted later is not reflected while this instance lives.
     */
    private boolean permAudio = false;
    private boolean permLoc = false;
    private boolean permStorage = false;
    private boolean permPhState = false;

    /**
     * getJSONdataToUpload reads these again from the util cache on every upload, so unlike the
     * fields above they are not fixed at construction.
     */
    private String advtId;
    private boolean advtLmt;

    private boolean isDeviceRooted = false;

    private int apiLevel;
    private int devDensityPpi;
    private String osVer;

    //Changable params
    private boolean hasNetConn;
    /**
     * initializeChangableDeviceParams refreshes these on each log call and they are copied into
     * that event's JSON row, so each stored event carries the state from its own logging time.
     */
    private String netConnType;
    private String carrierName;
    private String devOrientation;

    /**
     * Memory figures in MiB, converted from the byte counts that ActivityManager reports.
     */
    private long totalMem;
    private long availMem;
    private boolean isLowMem;

    //Event upload settings, overridden by the ad settings when available
    private boolean IS_CRASH_LOG_ENABLED = true;
    /**
     * Crash logging is on by default and debug logging is off until the settings turn it on. The
     * settings can switch either one.
     */
    private boolean IS_DEBUG_LOG_ENABLED = false;
    private String DEFAULT_DEBUG_UPLOAD_URL = "https://events.sdk-vendor.example/debug";
    private String DEFAULT_CRASH_UPLOAD_URL = "https://events.sdk-vendor.example/crash";
    /**
     * Batch sizes cap how many rows one request carries. manageEventDataUpload also derives from
     * them the row count needed before a non-fatal upload starts.
     */
    private int DEFAULT_DEBUG_UPLOAD_BATCH_SIZE = 10;
    /**
     * Record caps passed to deleteOldEntries after every upload attempt, whether it succeeds or
     * fails.
     */
    private int DEFAULT_MAX_DEBUG_RECORDS = 500;
    private int DEFAULT_MAX_CRASH_RECORDS = 100;
    private int DEFAULT_CRASH_UPLOAD_BATCH_SIZE = 5;
    /**
     * Floor for the start-upload threshold. When a quarter of the crash batch, or half of the
     * debug batch, is not above 3, the threshold falls back to 3.
     */
    private int MIN_BATCH_SIZE = 3;   // used for event logs upload

    /**
     * Per-type switches that turn on compressed POST bodies in uploadEventLogs.
     */
    private boolean USE_GZIP_FOR_CRASH_UPLOAD = false;
    private boolean USE_GZIP_FOR_DEBUG_UPLOAD = false;

    /**
     * Set again from the http.agent system property before each upload and sent as the User-Agent
     * header when it is not empty.
     */
    static String userAgent;

    /**
     * The order matters here: the database and settings must exist before checkForUnhandledCrashes
     * runs, because that call may insert rows and start an upload right away.
     */
    private EventsManager(final Context context) {
        mContext = context.getApplicationContext();

        //Initialize the database
        databaseManager = new DatabaseManager(mContext);

        //get BaseSettingsManagerModel
        baseSettingsManager = BaseSettingsManager.getInstance(mContext);
        baseSettingsManagerModel = baseSettingsManager.getAdsSettings();

        initializeConstantDeviceParams();

        /**
         * Check if there are any unhandled crashes while application was closed or killed before reporting
         */
        checkForUnhandledCrashes();

    }

    /**
     * Returns null for a null context and otherwise builds the instance once, using double-checked
     * locking. The isAlive preference is read before construction because the crash check inside
     * the constructor returns early while isSdkAlive is false. If reading the preference fails,
     * the flag keeps its previous value.
     */
    public static EventsManager getInstance(final Context context) {
        if (context == null)
            return null;

        if (eventsManager == null) {
            synchronized (mutex) {
                if (eventsManager == null) {


                    try {
                        SharedPreferences prefs = context.getSharedPreferences(
                                "ZaprPreferences", Context.MODE_PRIVATE);

                        isSdkAlive = prefs.getBoolean("isAlive", false);
                    }catch (Exception e){
                        Log.printStackTrace(e);
                    }

                    eventsManager = new EventsManager(context
                            .getApplicationContext());
                    // Asks the util class for the advertising id info. Uploads later read the id
                    // through Util.getAdvtIdFromCache.
                    Util.requestAdvertisingIdInfo(context.getApplicationContext());

                }
            }
        }
        return eventsManager;

    }

    public static boolean isSdkAlive() {
        return isSdkAlive;
    }

    /**
     * Changes the gate for the whole process. manageEventDataUpload overwrites it from preferences
     * on its next run.
     */
    public static void setIsSdkAlive(boolean isSdkAlive) {
        EventsManager.isSdkAlive = isSdkAlive;
    }

    /**
     * Lays the ad settings over the defaults and is called at the start of every log and upload. A
     * value is taken only when it is usable: Booleans when non-null, URLs when URLUtil calls them
     * network URLs, and counts when positive. Otherwise the current field stays. Overrides are
     * never undone, so a setting removed later keeps its last applied value, and any failure is
     * logged and leaves the fields as they were.
     */
    private synchronized void initialzeDefaults() {
        try {

            // Creates the settings manager lazily if it was never set.
            if (baseSettingsManager == null)
                baseSettingsManager = BaseSettingsManager.getInstance(mContext);

            baseSettingsManagerModel = baseSettingsManager.getAdsSettings();

            if (baseSettingsManagerModel != null) {
                if (baseSettingsManagerModel.crashEventsStatus != null)
                    IS_CRASH_LOG_ENABLED = baseSettingsManagerModel.crashEventsStatus;

                if (baseSettingsManagerModel.debugEventsStatus != null)
                    IS_DEBUG_LOG_ENABLED = baseSettingsManagerModel.debugEventsStatus;

                // An empty or non-http(s) URL keeps the endpoint already in use.
                if (URLUtil.isNetworkUrl(baseSettingsManagerModel.crashEventsUrl))
                    DEFAULT_CRASH_UPLOAD_URL = baseSettingsManagerModel.crashEventsUrl;

                if (URLUtil.isNetworkUrl(baseSettingsManagerModel.debugEventsUrl))
                    DEFAULT_DEBUG_UPLOAD_URL = baseSettingsManagerModel.debugEventsUrl;

                // Zero or negative sizes are ignored. For example, crashEventsBatchSize 0 leaves
                // the current value, which is 5 by default.
                if (baseSettingsManagerModel.crashEventsBatchSize > 0)
                    DEFAULT_CRASH_UPLOAD_BATCH_SIZE = baseSettingsManagerModel.crashEventsBatchSize;

                if (baseSettingsManagerModel.debugEventsBatchSize > 0)
                    DEFAULT_DEBUG_UPLOAD_BATCH_SIZE = baseSettingsManagerModel.debugEventsBatchSize;


                if (baseSettingsManagerModel.crashEventsGzipForUpload != null)
                    USE_GZIP_FOR_CRASH_UPLOAD = baseSettingsManagerModel.crashEventsGzipForUpload;

                if (baseSettingsManagerModel.debugEventsGzipForUpload != null)
                    USE_GZIP_FOR_DEBUG_UPLOAD = baseSettingsManagerModel.debugEventsGzipForUpload;


                if (baseSettingsManagerModel.maxCrashRecords > 0)
                    DEFAULT_MAX_CRASH_RECORDS = baseSettingsManagerModel.maxCrashRecords;

                if (baseSettingsManagerModel.maxDebugRecords > 0)
                    DEFAULT_MAX_DEBUG_RECORDS = baseSettingsManagerModel.maxDebugRecords;
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Moves fatal events saved in preferences into the database and uploads them. It does anything
     * only when the SDK is alive and the isFatal flag is set, and the work runs in an AsyncTask so
     * the constructor does not wait on disk or network.
     */
    public void checkForUnhandledCrashes() {

        if (!isSdkAlive)
            return;
        try {
            if (mContext != null) {
                boolean isFatal = mContext.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF",
                        Context.MODE_PRIVATE).getBoolean("isFatal", false);

                if (isFatal) {

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                SharedPreferences prefs = mContext.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF",
                                        Context.MODE_PRIVATE);
                                String existingExceptions = prefs.getString("exceptions", null);

                                if (!TextUtils.isEmpty(existingExceptions)) {
                                    // Stored fatal events are JSON strings joined by a fixed
                                    // separator token, so splitting gives one JSON object per
                                    // token.
                                    String[] tokens = TextUtils.split(existingExceptions, "@ZAPR@");

                                    if (tokens.length > 0) {
                                        // Rows come back with severity fatal and status 0. If any
                                        // token fails to parse, the list is empty and nothing is
                                        // inserted.
                                        List<EventDataDBModel> eventDataDBModelList = toEventDBModel(tokens);
                                        if (eventDataDBModelList != null && eventDataDBModelList.size() > 0)
                                            databaseManager.insertRecordList(eventDataDBModelList);


                                        // The key is removed after the insert attempt, whether or
                                        // not any rows were inserted, so the same events are not
                                        // imported again on the next start.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.remove("exceptions");
                                        editor.commit();
                                    }
                                }

                                // Runs even when no stored string existed, so rows left from an
                                // earlier import are still sent. uploadPendingCrashLogs only goes
                                // ahead when getCountOfUnhandelledCrashRecords is positive.
                                uploadPendingCrashLogs("crash");

                            } catch (Exception | Error e) {
                                Log.printStackTrace(e);
                            }
                            return null;
                        }
                    }.execute();//call asyncTask here
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            Log.printStackTrace(ex);
        }
    }

    /**
     * Turns a throwable into a crash event and hands it to log. It is skipped when the SDK is not
     * alive, crash logging is disabled, or the throwable or its stack trace is null. A builder
     * passed in by the caller keeps its other fields, but its message and data are overwritten
     * here.
     */
    public void logCrash(Throwable throwable, Event.EventBuilder eventBuilder) {

        if(!isSdkAlive)
            return;
        try {
            initialzeDefaults();

            if (!IS_CRASH_LOG_ENABLED)
                return;

            if (throwable == null || throwable.getStackTrace() == null)
                return;

            if (eventBuilder == null)
                eventBuilder = new Event.EventBuilder();

            // create event object for crash
            String message;
            // Without a message, the text falls back to the array form of the stack frames: a
            // bracketed, comma-separated list of every frame.
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                message = throwable.getMessage();
            } else {
                message = Arrays.toString(throwable.getStackTrace());
            }

            // The data holds the full printed trace, causes included, produced by getStackTrace.
            eventBuilder.setEventMsg(message)
                    .setEventData(getStackTrace(throwable));

            Event event = eventBuilder.buildEventForCrash();
            log(event);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Debug path with the same gates as logCrash, but checked against IS_DEBUG_LOG_ENABLED, which
     * stays false until the settings enable it. The event's own type decides where log routes it.
     * A null event throws inside log and is only logged there.
     */
    public void logEvent(Event event) {

        if (!isSdkAlive)
            return;
        try {
            initialzeDefaults();

            if (!IS_DEBUG_LOG_ENABLED)
                return;


            if ((eventsManager != null)) {
                log(event);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Builds a database row from the event and stores it. Fatal events are appended to a
     * preference string and committed at once. All other events go to the database on a new
     * thread, which then starts an upload check for their type. Nothing happens until getInstance
     * has set both the singleton and the context.
     */
    private void log(Event event) {
        try {
            if ((eventsManager != null) && (mContext != null)) {

                // refresh the rapidly changing device fields
                initializeChangableDeviceParams();

                EventDataDBModel eventDataDBModel = new EventDataDBModel();
                eventDataDBModel.setId(event.getEventId());

                // An empty severity defaults to nonfatal, so only an explicit "fatal" takes the
                // preference path below.
                if (TextUtils.isEmpty(event.getSeverity())) {
                    eventDataDBModel.setSeverity("nonfatal");
                } else {
                    eventDataDBModel.setSeverity(event.getSeverity());
                }

                // 0 is the status every new row gets, here and in toEventDBModel.
                eventDataDBModel.setUploadStatus(0);

                eventDataDBModel.setEventType(event.getEventType());

                // The same timestamp goes on the row and on the event, so the JSON built next
                // carries it too.
                long currentTimestamp = System.currentTimeMillis();
                eventDataDBModel.setTimestamp(currentTimestamp);
                event.setTimestamp(currentTimestamp);

                // If toDatabaseJSON fails it returns null and toString throws. The outer catch
                // then logs the error and nothing is stored.
                JSONObject eventDetailsJSONObject = toDatabaseJSON(event);
                eventDataDBModel.setEventJSONData(eventDetailsJSONObject.toString());

                if (!TextUtils.isEmpty(event.getSeverity())
                        && event.getSeverity().equals("fatal")) {

                    // commit writes synchronously, so the fatal event is on disk before this
                    // method returns.
                    SharedPreferences prefs = mContext.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF",
                            Context.MODE_PRIVATE);
                    String existingExceptions = prefs.getString("exceptions", null);
                    SharedPreferences.Editor editor = prefs.edit();

                    // With one stored event A, logging B stores A, the separator and then B.
                    // checkForUnhandledCrashes later splits them back into two rows.
                    if (TextUtils.isEmpty(existingExceptions))
                        editor.putString("exceptions", eventDetailsJSONObject.toString());
                    else {
                        // store in @ZAPR@ separated string
                        String eventJsonString = existingExceptions + "@ZAPR@" + eventDetailsJSONObject.toString();
                        editor.putString("exceptions", eventJsonString);
                    }

                    editor.commit();

                } else {
                    // The insert and the upload scheduling run off the caller's thread. The
                    // runnable captures eventDataDBModel and event.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                databaseManager.insertRecord(eventDataDBModel);

                                // The type is compared by calling equals on the event's value, so
                                // a null type throws here after the insert and is only logged.
                                // Rows of any other type are stored but start no upload.
                                if (event.getEventType().equals("crash")) {

                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            try {
                                                // Passing isFatal false means the count threshold
                                                // must be met before anything is sent.
                                                manageEventDataUpload("crash", false);
                                            } catch (Exception | Error e) {
                                                Log.e(TAG, e.getMessage());
                                                Log.printStackTrace(e);
                                            }
                                            return null;
                                        }
                                    }.execute();
                                } else if (event.getEventType().equals("debug")) {

                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            try {
                                                manageEventDataUpload("debug", false);
                                            } catch (Exception | Error e) {
                                                Log.e(TAG, e.getMessage());
                                                Log.printStackTrace(e);
                                            }
                                            return null;
                                        }
                                    }.execute();
                                }
                            } catch (Exception | Error e) {
                                Log.printStackTrace(e);
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            Log.printStackTrace(ex);
        }
    }

    /**
     * Sends one batch of the given type when enough rows are waiting. It first reloads isSdkAlive
     * from preferences, then the settings. For crash with isFatal true it takes up to a batch with
     * no threshold; otherwise the row count must reach the threshold. Chosen rows go through
     * markUploadingRecords before the request, and the listener later calls
     * markUnUploadedRecordsAsNew. Being synchronized keeps two rounds in this instance from
     * interleaving, including the rounds the listener chains.
     */
    public synchronized void manageEventDataUpload(String eventType, boolean isFatal) {

        try {
            SharedPreferences prefs = mContext.getSharedPreferences(
                    "ZaprPreferences", Context.MODE_PRIVATE);

            isSdkAlive = prefs.getBoolean("isAlive", false);
        }catch (Exception e){
            Log.printStackTrace(e);
        }

        if (!isSdkAlive)
            return;
        try {
            initialzeDefaults();
            List<EventDataDBModel> eventDataList = new ArrayList<>();

            // A type that matches neither branch sends nothing.
            if (eventType.equals("crash")) {
                if (isFatal) {
                    eventDataList = databaseManager.getNonUploadedRecords(DEFAULT_CRASH_UPLOAD_BATCH_SIZE, "crash");
                } else {
                    int count = databaseManager.getCountOfRecords("crash");
                    Log.i(TAG, "Current Crash Count: " + count);
                    // The threshold is max(batch/4, 3) using integer division. The default batch
                    // of 5 gives 5/4 = 1, so 3 rows are needed; a batch of 20 gives 5, so 5 rows
                    // are needed.
                    if (count >= (DEFAULT_CRASH_UPLOAD_BATCH_SIZE / 4 > MIN_BATCH_SIZE ? DEFAULT_CRASH_UPLOAD_BATCH_SIZE / 4 : MIN_BATCH_SIZE)) {
                        eventDataList = databaseManager.getNonUploadedRecords(DEFAULT_CRASH_UPLOAD_BATCH_SIZE, "crash");
                    }
                }
                // This runs even when the list is empty, for example when the threshold was not
                // reached.
                databaseManager.markUploadingRecords(eventDataList);
                List<JSONObject> eventDataToUploadList = new ArrayList<>();

                for (int i = 0; i < eventDataList.size(); i++) {
                    // Each row already holds the full event JSON, either from toDatabaseJSON or
                    // from the stored fatal string. A row that fails to parse ends the round
                    // through the catch, after its batch has been marked.
                    JSONObject eventDataJson = new JSONObject(eventDataList.get(i).getEventJSONData());
                    eventDataToUploadList.add(eventDataJson);
                }

                if (eventDataToUploadList.size() > 0) {
                    JSONObject uploadDataJSON = getJSONdataToUpload(eventDataToUploadList);
                    uploadEventLogs(uploadDataJSON, eventType);
                }
            } else if (eventType.equals("debug")) {
                int count = databaseManager.getCountOfRecords("debug");
                Log.i(TAG, "Current Debug Count: " + count);
                // Debug uses half the batch size. The default 10 gives 10/2 = 5, which is above 3,
                // so 5 rows are needed; a batch of 6 gives 3, which is not above 3, so the floor
                // of 3 applies.
                if (count >= (DEFAULT_DEBUG_UPLOAD_BATCH_SIZE / 2 > MIN_BATCH_SIZE ? DEFAULT_DEBUG_UPLOAD_BATCH_SIZE / 2 : MIN_BATCH_SIZE)) {
                    eventDataList = databaseManager.getNonUploadedRecords(DEFAULT_DEBUG_UPLOAD_BATCH_SIZE, "debug");
                    databaseManager.markUploadingRecords(eventDataList);

                    List<JSONObject> eventDataToUploadList = new ArrayList<>();

                    for (int i = 0; i < eventDataList.size(); i++) {
                        JSONObject eventDataJson = new JSONObject(eventDataList.get(i).getEventJSONData());
                        eventDataToUploadList.add(eventDataJson);
                    }

                    if (eventDataToUploadList.size() > 0) {
                        JSONObject uploadDataJSON = getJSONdataToUpload(eventDataToUploadList);
                        uploadEventLogs(uploadDataJSON, eventType);
                    }
                }
            }
        } catch (Exception | Error e) {
            Log.e(TAG, e.getMessage());
            Log.printStackTrace(e);
        }
    }

    /**
     * Builds a JSON POST for the type's endpoint and submits it to the shared executor, and the
     * reply reaches mNetworkListener. The request tag carries the type, so the listener trims and
     * chains the right queue. It shares its lock with manageEventDataUpload, which holds that lock
     * while calling it.
     */
    private synchronized void uploadEventLogs(JSONObject uploadDataJSON, String eventType) {
        try {
            Log.i(TAG, "Attempting Upload for: " + eventType);

            GenericHttpRequest request = new GenericHttpRequest();
            // Any other type leaves requestBaseUrl unset.
            if (eventType.equals("crash")) {
                if (USE_GZIP_FOR_CRASH_UPLOAD)
                    request.setUseGzipForPostUpload(true);

                request.requestBaseUrl = DEFAULT_CRASH_UPLOAD_URL;
            } else if (eventType.equals("debug")) {
                if (USE_GZIP_FOR_DEBUG_UPLOAD)
                    request.setUseGzipForPostUpload(true);

                request.requestBaseUrl = DEFAULT_DEBUG_UPLOAD_URL;
            }

            request.httpMethod = "POST";

            userAgent = System.getProperty("http.agent");

            if (!TextUtils.isEmpty(userAgent))
                request.addRequestHeader("User-Agent", userAgent);

            request.addRequestHeader("Content-Type", "application/json");
            request.addRequestHeader("Accept", "application/json");

            request.tag = eventType;
            request.postData = uploadDataJSON.toString();

            // The executor is cast to ScheduledThreadPoolExecutor so isShutdown can be checked.
            // When it is shut down, the marked batch is not sent in this round.
            ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) RequestPoolExecutor.getExecutor();
            NetworkRequestWorker adRequestTask = new NetworkRequestWorker(request,
                    mNetworkListener);

            // make request only if the executor is not shutdown
            if (!executor.isShutdown()) {
                // The full POST body is also written at debug level below.
                Log.i(TAG, "Making Event logs upload request: Method: " + request.httpMethod + " URL: " + request.getCompleteRequestUrl());
                if (TextUtils.equals(request.httpMethod, "POST")) {
                    Log.d(TAG, "Request POST data: " + request.postData);
                }
                executor.submit(adRequestTask);
            }
        } catch (Exception | Error e) {
            Log.e(TAG, e.getMessage());
            Log.printStackTrace(e);
        }
    }

    /**
     * Fatal-path upload that skips the count threshold by passing isFatal true, but only when the
     * database reports unhandled crash rows. Only the crash type is handled.
     */
    private void uploadPendingCrashLogs(String eventType) {
        try {
            List<EventDataDBModel> eventDataList = new ArrayList<>();

            if (eventType.equals("crash")) {
                int count = databaseManager.getCountOfUnhandelledCrashRecords();

                if (count > 0)
                    manageEventDataUpload("crash", true);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Wraps the events as {"common": {device and app fields}, "events": [event objects]}. The
     * events keep the order of the list passed in. Returns null if building fails.
     */
    private JSONObject getJSONdataToUpload(List<JSONObject> eventDataToUploadList) {
        JSONObject uploadJSONObject = null;
        try {
            uploadJSONObject = new JSONObject();
            JSONObject commonDataJSON = new JSONObject();
            JSONArray eventJSONArray = new JSONArray();

            commonDataJSON.put("bundle", bundle);
            commonDataJSON.put("androidId", androidId);

            // Read fresh on every upload, unlike the fixed device fields used around them.
            advtId = Util.getAdvtIdFromCache(mContext);
            advtLmt = Util.getDoNotTrackStatus(mContext);

            // Both keys are left out when no id is cached, so advtLmt is only ever sent together
            // with an id.
            if (!TextUtils.isEmpty(advtId)) {
                commonDataJSON.put("advtId", advtId);
                commonDataJSON.put("advtLmt", advtLmt);
            }

            commonDataJSON.put("sdkVer", sdkVer);
            commonDataJSON.put("appName", appName);
            commonDataJSON.put("appVer", appVer);
            // The payload uses the keys osForkName and osForkVer for the osName and osVer fields.
            commonDataJSON.put("osForkName", osName);
            commonDataJSON.put("devHwv", devHwv);
            commonDataJSON.put("devMake", devMake);
            commonDataJSON.put("devModel", devModel);
            commonDataJSON.put("apiLevel", apiLevel);
            commonDataJSON.put("isRooted", isDeviceRooted);
            commonDataJSON.put("hasAudioPerm", permAudio);
            commonDataJSON.put("hasLocPerm", permLoc);
            commonDataJSON.put("hasPhStatePerm", permPhState);
            commonDataJSON.put("hasStoragePerm", permStorage);

            commonDataJSON.put("devDensityPpi", devDensityPpi);
            commonDataJSON.put("osForkVer", osVer);

            for (JSONObject eventDataJson : eventDataToUploadList)
                eventJSONArray.put(eventDataJson);

            uploadJSONObject.putOpt("common", commonDataJSON);
            uploadJSONObject.putOpt("events", eventJSONArray);
        } catch (Exception | Error e) {
            Log.e(TAG, e.getMessage());
            Log.printStackTrace(e);
            uploadJSONObject = null;
        }
        return uploadJSONObject;
    }

    /**
     * Network Request Listener
     */
    private NetworkRequestListener mNetworkListener = new NetworkRequestListener() {
        // A reply counts as success only when it has a body and a JSON content type; anything else
        // sends the marked rows back to new for a later round. On success the body must be a JSON
        // array of accepted event ids. Those rows are marked and deleted, the remaining marked
        // rows are reset, and the type is trimmed to its record cap.
        @Override
        public void onNetworkRequestComplete(
                GenericHttpResponse response,
                GenericHttpRequest originalHttpRequest) {
            try {
                if (response == null || response.responseData == null || TextUtils.isEmpty(response.contentType)
                        || !response.contentType.contains("application/json")) {
                    Log.e(TAG, "Failed to upload event logs");
                    databaseManager.markUnUploadedRecordsAsNew();
                } else {
                    Log.i(TAG, "Upload Succeeded for: " + originalHttpRequest.tag);

                    String jsonResponseString = response.responseData.toString();

                    // A body that is not a JSON array throws here, and the rest of this handler is
                    // skipped.
                    JSONArray successIdsJsonArray = new JSONArray(jsonResponseString);

                    List<String> successIdsList = new ArrayList<String>();

                    for (int i = 0; i < successIdsJsonArray.length(); i++) {
                        successIdsList.add(successIdsJsonArray.getString(i));
                    }

                    // An empty array deletes nothing, and the sent rows are then reset by the next
                    // call.
                    if (successIdsList.size() > 0) {
                        databaseManager.markUploadSuccessfulRecords(successIdsList);
                        databaseManager.deleteUploadedrecords();
                    }

                    // Runs after the confirmed rows have been handled, so it affects the rows the
                    // server did not confirm.
                    databaseManager.markUnUploadedRecordsAsNew();

                    // Passes the type's cap to deleteOldEntries: 100 for crash and 500 for debug
                    // unless the settings change them.
                    if(originalHttpRequest.tag.equals("crash"))
                        databaseManager.deleteOldEntries(DEFAULT_MAX_CRASH_RECORDS, "crash");

                    if(originalHttpRequest.tag.equals("debug"))
                        databaseManager.deleteOldEntries(DEFAULT_MAX_DEBUG_RECORDS, "debug");

                    // A crash upload clears the isFatal flag, so checkForUnhandledCrashes does
                    // nothing on later starts until the flag is set again.
                    SharedPreferences prefs = mContext.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF",
                            Context.MODE_PRIVATE);
                    boolean isFatal = prefs.getBoolean("isFatal", false);

                    if (originalHttpRequest.tag.equals("crash")) {

                        if (isFatal) {
                            // After commit, reading isFatal gives false whether the put or the
                            // remove takes effect.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("isFatal", false);
                            editor.remove("isFatal");
                            editor.commit();
                        }

                    }
                    // Each successful upload starts the next round for the same type, so the queue
                    // keeps draining until the count drops below the threshold or a request fails.
                    // The follow-up always uses the non-fatal path, so the threshold applies
                    // again. It runs only when the server accepted at least one id.
                    if (successIdsList.size() > 0)
                        manageEventDataUpload(originalHttpRequest.tag, false);
                }
            } catch (Exception | Error e) {
                Log.e(TAG, e.getMessage());
                Log.printStackTrace(e);
            }
        }

        // Does the same reset and trimming as a failed reply. No new round is chained, so the next
        // attempt waits for a later log call or a start-up check.
        @Override
        public void onNetworkErrorOccurred(NetworkError error,
                                           GenericHttpRequest originalHttpRequest) {
            Log.e(TAG, error.getErrorDetails());

            if(databaseManager != null) {
                databaseManager.markUnUploadedRecordsAsNew();

                if(originalHttpRequest.tag.equals("crash"))
                    databaseManager.deleteOldEntries(DEFAULT_MAX_CRASH_RECORDS, "crash");

                if(originalHttpRequest.tag.equals("debug"))
                    databaseManager.deleteOldEntries(DEFAULT_MAX_DEBUG_RECORDS, "debug");
            }

            Log.i(TAG, "Upload Failed for: " + originalHttpRequest.tag);

        }
    };

    /**
     * Turns the split fatal strings into new rows with severity fatal and status 0. Each row takes
     * its id, timestamp and type from the JSON and keeps the string itself as its data, and empty
     * tokens are skipped. Returns null for a null or empty array. If any token fails to parse, it
     * returns an empty list and drops the tokens already converted.
     */
    private List<EventDataDBModel> toEventDBModel(String[] eventDataJsonList) {
        List<EventDataDBModel> eventDataDBModelList = null;

        if (eventDataJsonList != null && eventDataJsonList.length > 0) {
            try {
                eventDataDBModelList = new ArrayList<EventDataDBModel>();

                for (String eventDataJson : eventDataJsonList) {
                    EventDataDBModel eventDataDBModel = new EventDataDBModel();

                    if (!TextUtils.isEmpty(eventDataJson)) {
                        JSONObject eventDataJSONObject = new JSONObject(eventDataJson);

                        eventDataDBModel.setId(eventDataJSONObject.optString("eventId"));
                        eventDataDBModel.setSeverity("fatal");
                        eventDataDBModel.setUploadStatus(0);
                        // When a key is absent, optLong gives 0 and optString gives an empty
                        // string.
                        eventDataDBModel.setTimestamp(eventDataJSONObject.optLong("timestamp"));
                        eventDataDBModel.setEventType(eventDataJSONObject.optString("eventType"));
                        eventDataDBModel.setEventJSONData(eventDataJson);

                        eventDataDBModelList.add(eventDataDBModel);
                    }
                }
            } catch (Exception | Error e) {
                Log.e(TAG, e.getMessage());
                eventDataDBModelList = new ArrayList<EventDataDBModel>();
            }
        }
        return eventDataDBModelList;
    }

    /**
     * Builds the stored JSON for one event: first the current snapshot of changing device fields,
     * then the event's own fields. The org.json put removes a key whose value is null, so missing
     * event fields are simply left out. Returns null if anything throws.
     */
    private JSONObject toDatabaseJSON(Event event) {
        JSONObject eventDataJSONObject = null;

        try {

            eventDataJSONObject = new JSONObject();

            eventDataJSONObject.put("carrierName", carrierName);
            eventDataJSONObject.put("hasNetConn", hasNetConn);
            eventDataJSONObject.put("netConnType", netConnType);

            eventDataJSONObject.put("devOrientation", devOrientation);
            eventDataJSONObject.put("devLocale", devLocale);
            eventDataJSONObject.put("devCountry", devCountry);

            eventDataJSONObject.put("totalMem", totalMem);
            eventDataJSONObject.put("availMem", availMem);
            eventDataJSONObject.put("isLowMem", isLowMem);

            // A null event yields only the device snapshot.
            if (event != null) {
                eventDataJSONObject.put("eventId", event.getEventId());
                eventDataJSONObject.put("timestamp", event.getTimestamp());
                eventDataJSONObject.put("requestId", event.getRequestId());
                eventDataJSONObject.put("eventId", event.getEventId());
                eventDataJSONObject.put("adUnitId", event.getAdUnitId());
                eventDataJSONObject.put("requestUrl", event.getRequestUrl());
                eventDataJSONObject.put("adFormat", event.getAdFormat());
                eventDataJSONObject.put("eventType", event.getEventType());
                eventDataJSONObject.put("event", event.getEvent());
                eventDataJSONObject.put("action", event.getAction());
                eventDataJSONObject.put("msg", event.getEventMsg());
                eventDataJSONObject.put("data", event.getEventData());
                eventDataJSONObject.put("param1", event.getParam1());
                eventDataJSONObject.put("param2", event.getParam2());
            }

            if (eventDataJSONObject == null)
                eventDataJSONObject = null;
        } catch (Exception | Error e) {
            Log.e(TAG, e.getMessage());
            eventDataJSONObject = null;
        }
        return eventDataJSONObject;
    }

    /**
     * Fills the fixed device fields once, from the constructor. Everything runs in one try, so a
     * throw part way, such as a non-numeric density string failing parseInt, leaves the later
     * fields and permission flags at their defaults.
     */
    @SuppressLint("HardwareIds")
    private void initializeConstantDeviceParams() {
        try {
            if (mContext != null) {

                bundle = Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_BUNDLE).toString();
                appVer = Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_VERSION).toString();
                appName = Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_NAME).toString();
                sdkVer = "3.2.1";

                if (mContext != null)
                    androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

                osName = Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.OS).toString();
                devModel = Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.MODEL).toString();
                devMake = Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.MAKE).toString();
                devHwv = Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.HARDWARE_VERSION).toString();

                devDensityPpi = Integer.parseInt(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.PPI_SCREEN_DENSITY).toString());
                apiLevel = Build.VERSION.SDK_INT;
                osVer = Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.OS_VERSION).toString();

                // Location counts as granted when either fine or coarse location is granted.
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    permAudio = true;

                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    permLoc = true;

                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    permStorage = true;

                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    permPhState = true;

                // Root detection runs only here, and it may start a shell process through
                // whichFindsSu.
                isDeviceRooted = isRooted();
            }
        } catch (Exception | Error e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * True if any of three checks finds a sign of root. The || stops at the first hit, so the
     * process in whichFindsSu only starts when the first two checks fail. Any throw gives false.
     */
    private boolean isRooted() {

        boolean isDeviceRooted = false;
        try {
            isDeviceRooted = hasKnownRootPath() || hasTestKeysBuild()
                    || whichFindsSu();
        } catch (Exception | Error e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return isDeviceRooted;
    }

    /**
     * Flags builds whose tag string contains test-keys. A null TAGS value counts as not rooted.
     */
    private boolean hasTestKeysBuild() {
        boolean isRooted = false;
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            isRooted = true;
        }

        return isRooted;
    }

    /**
     * Checks a fixed list of su and Superuser paths and returns true as soon as one of them
     * exists.
     */
    private boolean hasKnownRootPath() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su",
                "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su",
                "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private boolean whichFindsSu() {
        try {
            Process process = null;
            // Runs which su by its absolute path. If that binary is missing, exec throws and the
            // catch returns false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                // Any output line means which found an su binary; no output means it did not.
                if (in.readLine() != null) {
                    return true;
                } else {
                    return false;
                }
            } finally {
                // The process is destroyed on both returns.
                if (process != null) process.destroy();
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Refreshes the per-event device fields and is called by log before each event's JSON is
     * built. When the permission check fails, hasNetConn keeps its last value, which is false
     * before any successful read.
     */
    private void initializeChangableDeviceParams() {
        try {
            if (mContext != null) {

                try {
                    // Connection state is only read when network state permission is granted
                    if (ActivityCompat.checkSelfPermission(mContext,
                            Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {

                        ConnectivityManager cm = (ConnectivityManager) mContext
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo ni = null;

                        if (cm != null)
                            ni = cm.getActiveNetworkInfo();

                        hasNetConn = ni != null
                                && ni.isConnected();
                    }
                } catch (Exception e) {
                    Log.e(TAG,
                            "Error while fetching internet connection state.");
                }

                // The connection type comes back as a numeric string and is mapped to a name
                // through NetworkConnectionTypeMap. If parseInt throws here, the outer catch skips
                // the rest, so carrier, orientation, locale, country and memory keep their
                // previous values.
                netConnType = EventConstants.NetworkConnectionTypeMap
                        .get(Integer.parseInt((Util.getDeviceInfo(mContext,
                                Util.DEVICE_INFO_TYPE.CONNECTION_TYPE).toString())));
                carrierName = Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.CARRIER).toString();
                // Orientation code 1 becomes PORTRAIT, and every other code becomes LANDSCAPE.
                devOrientation = Integer.parseInt(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.ORIENTATION).toString()) == 1 ? "PORTRAIT" : "LANDSCAPE";
                devLocale = Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.LANGUAGE).toString();
                devCountry = Util.getDeviceCounty(mContext);

                // MemoryInfo.totalMem exists only from API 16, so on older devices the memory
                // figures stay at zero.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    ActivityManager activityManager = null;

                    activityManager = (ActivityManager) mContext
                            .getSystemService(Context.ACTIVITY_SERVICE);

                    if (activityManager != null) {
                        activityManager.getMemoryInfo(mi);
                        // Converts bytes to MiB with integer division: 3221225472 bytes gives
                        // 3072.
                        totalMem = mi.totalMem / 1048576L;
                        availMem = mi.availMem / 1048576L;
                        isLowMem = mi.lowMemory;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Returns false when the settings or their detectLocation value are missing.
     */
    private boolean isLocationDetectionEnabled() {
        return baseSettingsManagerModel != null && baseSettingsManagerModel.detectLocation != null ? baseSettingsManagerModel.detectLocation.booleanValue() : false;
    }

    /**
     * Schedules a repeating wake-up broadcast to EventAlarmReceiver every 10 seconds, starting
     * now. The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling
     * this again replaces the alarm instead of adding another.
     */
    private void InitializeAlarmManager() {
        try {
            AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(mContext, EventAlarmReceiver.class);
            intent.putExtra(EventAlarmReceiver.ACTION_ALARM, EventAlarmReceiver.ACTION_ALARM);
            PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 1234567, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10 * 1000, pIntent);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Renders the throwable's full printed trace, causes included, into a string. The PrintWriter
     * writes straight into the StringWriter's buffer, which is then read back.
     */
    private static String getStackTrace(Throwable throwable) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result, true);
        throwable.printStackTrace(printWriter);
        return result.getBuffer().toString();
    }
}
