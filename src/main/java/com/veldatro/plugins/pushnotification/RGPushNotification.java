/*
 * Keeps a game plugin's push-notification state in shared preferences and drives the path from
 * token registration to the notification tray. registerForGCM saves the game id and server URL.
 * registerForFCM then fetches a token asynchronously and passes it to onRegistrationReceived,
 * which reports it to the push server and to Unity. showNotification fills in default texts, skips
 * a payload whose message is already showing, builds a local or remote notification and posts it
 * under a new id from a stored counter, then raises a stored count. Payloads stored in the
 * rg_notification_msg_data_for_plugins file are marked by pnid when a notification opens the game,
 * and getSavedPushPayloadData hands them over and clears them. The static context is overwritten
 * by most public methods, so it holds whichever context was passed last.
 */
package com.veldatro.plugins.pushnotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * <h3>Class containing legacy specification for Push Notification.</h3>
 */

public class RGPushNotification implements PushNotificationListener,KeyConstants,RGDebugTags {

    /**
     * Preference key under which storeRegId writes the token into the RGPushNotification
     * preferences file, next to the app version code stored under PROPERTY_APP_VERSION.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Set to a new instance by registerForGCM. The FCM token callback and unregisterFromGCM both
     * call through it, so registerForGCM has to run before either of them.
     */
    private static PushNotificationListener listener;

    /**
     * Replaced by most setters, getters and callbacks in this class, so it refers to the context
     * of the latest such call.
     */
    public static Context context;

    /**
     * Held only in memory: it is set by registerForGCM, returned by getApplicationId, and null
     * until registration has run.
     */
    private static String appId;

    public static OnNotificationActionListener notificationActionListener;

    /**
     * Setting the var to denote is Push Notification Enabled in app; 2 means Disabled, 1 means Enabled
     * @param con REFERENCE of Activity
     * @param shouldEnable true for enable & false for disable
     */
    public static void setPushNotificationState(Context con, boolean shouldEnable) {
        context = con;
        showLog("Setting push notification state: "+shouldEnable);
        // Stores 1 for enabled and 2 for disabled, because isNotificationEnabled treats only 2 as
        // off.
        Util.putIntInSharedPref(context,"rg_is_push_notification_enabled",shouldEnable ? 1 : 2);
    }

    /**
     * return is Push Notification Enabled in app or not; 2 means Disabled, 1 means Enabled
     * @param con REFERENCE of Activity
     * @return true if enabled else false
     */
    public static boolean isNotificationEnabled(Context con) {
        context = con;
        // Only a stored 2 counts as disabled; every other stored value reads as enabled.
        return Util.getIntFromSharedPref(context,"rg_is_push_notification_enabled") != 2;
    }

    private static void SetNotificationState(Context context) {
        RGPushNotification.context = context;

        // A stored 2 means notifications were turned off, and that choice is kept. Any other value
        // is rewritten below as an explicit 1.
        if (Util.getIntFromSharedPref(context,"rg_is_push_notification_enabled") == 2) {
            showLog("PushNotification is Disabled");
            return;
        }
        showLog("PushNotification is Enable");
        setPushNotificationState(context,true);
    }

    /**
     * Setting var to denote is game is in background or not
     * @param con REFERENCE of Activity
     * @param isInBackground true if in background else false
     */
    public static void setIsGameInBackground(Context con,boolean isInBackground) {

        context = con;
        try {
            showLog("Set App in Background: "+isInBackground);
            // Stored as 1 or 0 so that isAppInBackground can test it with val > 0.
            Util.putIntInSharedPref(context,"rg_push_isAppInBackground",isInBackground ? 1 : 0);
        } catch (Exception e) {
            showLog("Set App in Background: "+isInBackground+", occurred Exception");
            // If the first write throws, a second write records the app as in the foreground.
            Util.putIntInSharedPref(context,"rg_push_isAppInBackground",0);
        }
    }

    /**
     * return var to denote app is in background or not
     * @param con REFERENCE of Activity
     * @return true if app is on background else false
     */
    public static boolean isAppInBackground(Context con) {
        context = con;
        int val = 0;
        try {
            val = Util.getIntFromSharedPref(context,"rg_push_isAppInBackground");
            showLog("Returning app state: "+val);
            return val > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the read throws; the app then counts as in the foreground.
        return false;
    }

    /**
     * Saving config data received from plugin in preferences
     * @param con REFERENCE of Activity
     * @param json Config data
     */
    public static void saveNotificationConfigData(Context con,String json) {
       // Stores the raw JSON as given. Defaults are applied only when getNotificationConfigData
       // reads it back.
       Util.putStringInSharedPref(con,"pn_config_data_rg_plugin",json);
    }

    /**
     * Gets configdata from plugin, if no data is present then return default object
     * @param con REFERENCE of Activity
     * @return Pojo object will data
     */
    @SuppressWarnings("all")
    public static PNConfigData getNotificationConfigData(Context con) {
        PNConfigData pnConfigData = null;
        String configData = Util.getStringFromPref(con,"pn_config_data_rg_plugin");
        // A missing or empty string leaves pnConfigData null, so the default object below is used.
        if(configData != null && !configData.isEmpty()) {
            pnConfigData = new Gson().fromJson(configData, PNConfigData.class);
        }
        if(pnConfigData == null) {
            pnConfigData = new PNConfigData();
        }

        // Each field that is zero or less falls back to its default. For example, a stored
        // shouldAppearAfterInHours of 0 comes back as 6, and the other two become 22 and 10 if
        // they are also zero or less.
        if(pnConfigData.shouldAppearAfterInHours <= 0) {
            pnConfigData.shouldAppearAfterInHours = 6;
        }
        if(pnConfigData.shouldAppearBeforeInHours <= 0) {
            pnConfigData.shouldAppearBeforeInHours = 22;
        }
        if(pnConfigData.rescheduleTimeGapInMinutes <= 0) {
            pnConfigData.rescheduleTimeGapInMinutes = 10;
        }
        return pnConfigData;
    }

    /**
     * Updating the existing config data
     * @param con REFERENCE of Activity
     * @param json Config data
     */
    public static void updateNotificationConfigData(Context con, String json) {
        showLog("updateNotificationConfigData; "+json);
        // Replaces the whole stored config under the same key that saveNotificationConfigData
        // uses; fields are not merged.
        Util.putStringInSharedPref(con,"pn_config_data_rg_plugin",json);
    }

    /**
     * Entry point for registration. The enable state is settled first, then the listener is
     * created and the game id and base URL are saved before registerForFCM runs. That order
     * matters because the asynchronous token callback calls the listener, and
     * onRegistrationReceived reads both values back from preferences. The method returns an empty
     * string; the token reaches the game later through sendRegIdToUnity.
     */
    public static String registerForGCM(Context ctx, String appId, String gameId, String pushNotificationURL) {

        SetNotificationState(ctx);

        context = ctx;

        listener = new RGPushNotification();

        RGPushNotification.appId = appId;

        saveGameId(ctx, gameId);
        savePushNotificationURL(ctx, pushNotificationURL);

        registerForFCM(context);
        return "";
    }

    /**
     * Initializes Firebase, then requests the token only when Google Play services report SUCCESS.
     * In any other case it asks Play services to offer a fix, which casts the context to Activity,
     * so the context must be an Activity on that branch.
     */
    public static void registerForFCM(final Context context) {
        try {
            FirebaseApp.initializeApp(context);
            int googleApiAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if(googleApiAvailability == ConnectionResult.SUCCESS) {
                showLog("Using FCM for registration");
                // Returns with only a log line when the Firebase messaging class is absent at
                // runtime, before getInstance is called.
                if(!Util.isClassExist("com.google.firebase.messaging.FirebaseMessaging")) {
                    showLog("Unable to find firebase class, "+"com.google.firebase.messaging.FirebaseMessaging");
                    return;
                }
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                        new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String>  task) {
                                // This runs later, when the token request completes. A failed task
                                // is only logged, and any token stored earlier stays in place.
                                if (!task.isSuccessful()) {
                                    showLog("Error in FCM registration, error: "+task.getException());
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();
                                if(token != null) {
                                    // The token is stored before the listener runs, so
                                    // getPushNotificationToken returns it from then on.
                                    Util.putStringInSharedPref(context,"rg_push_reg_token",token);
                                    // listener.onRegistrationReceived sends the token to the push
                                    // server and to the game.
                                    listener.onRegistrationReceived(context, token);
                                }

                            }
                        });
            }
            else {
                GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable((Activity) context);
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister from GCM
     * @param ctx REFERENCE of Context
     */
    public static void unregisterFromGCM(Context ctx) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
        try {
            // The listener is told only when unregister returns normally. An IOException is
            // logged, and the listener is not called.
            gcm.unregister();
            // Notify the listener that a successful unregistration
            // happened.
            listener.onUnregistrationReceived(ctx);
        } catch (IOException e) {
            showErrorLog(e.getMessage());
        }
    }

    @Override
    public void onRegistrationReceived(Context context, String registrationId) {
        RGPushNotification.context = context;
        showLog("new Registration Id "+registrationId);

        // The game id and base URL come from the preferences that registerForGCM wrote, not from
        // the caller.
        sendRegIdToRelianceServer(context, registrationId, getGameId(context), getPushNotificationURL(context));

        sendRegIdToUnity(registrationId);
    }

    @Override
    public void onUnregistrationReceived(Context context) {
        showLog("Unregistered from GCM Successfully");
    }


    /**
     * Send reg ID to the push server
     * @param ctx REFERENCE of Context
     * @param regId FCM reg ID
     * @param gameId GAME ID
     * @param url base URL of the push server
     */
    public static void sendRegIdToRelianceServer(Context ctx, String regId, String gameId, String url) {

        // A null or empty token ends the call before any request is built.
        if(regId == null || regId.isEmpty()) {
            showErrorLog("Reg Id is null or empty");
            return;
        }

        StringBuilder builder = new StringBuilder();
        // The base URL is used as a plain prefix, so it must already end with the path separator.
        // Model, manufacturer and language are URI-encoded, while the token, app version name,
        // Android id and game id are appended unchanged. The SDK level is sent twice, once as
        // os=Android_v<level> and once as sdk=<level>.
        builder.append(url).append("enterDetailsAndroid1.0.php").append("?app=")
                .append(DeviceUtility.getAppVersionName(ctx)).append("&dev=")
                .append(Uri.encode(android.os.Build.MODEL)).append("&os=Android_v")
                .append(Build.VERSION.SDK_INT).append("&reg=").append(regId)
                .append("&imi=").append(DeviceUtility.getAndroidId(ctx)).append("&manf=")
                .append(Uri.encode(Build.MANUFACTURER)).append("&sdk=")
                .append(android.os.Build.VERSION.SDK_INT).append("&lan=")
                .append(Uri.encode(Locale.getDefault().getLanguage())).append("&gid=")
                .append(gameId);


        NetworkUtil.sendGetRequestToURL(builder.toString(),ctx);
    }

    private static void sendRegIdToUnity(String registrationId) {

        // Unity receives an empty string in place of null, so the game-side handler always gets a
        // string.
        if(registrationId == null || registrationId.isEmpty()) {
            registrationId = "";
        }
        UnityController.sendMessageToUnity("RGPluginManager","OnPushNotificationRegistration",registrationId);
    }

    /**
     * Shows a notification for a JSON payload (see PushNotificationData); nothing for an unreadable one.
     * @param context REFERENCE of Context
     * @param data JSON payload
     * @param isLocal true for a notification the game scheduled, false for one from the push server
     */
    public static void showNotification(Context context, String data, boolean isLocal) {
        PushNotificationData pushData = PushNotificationData.parsePushData(data);
        if (pushData == null) {
            showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
            return;
        }
        // showNotification uses this flag to choose between the local builder and the remote
        // builder.
        pushData.isLocalNotification = isLocal;
        showNotification(context, pushData);
    }

    /**
     * Logic to handle FCM push data, show notification based on payload in system tray
     * @param context REFERENCE of Context
     * @param data notification data object
     */
    public static void showNotification(final Context context,final PushNotificationData data) {

        showLog("showNotification()->>Using new RGPushNotificationPayload method");

        try {

            // Defaults are filled in before the duplicate check, so a payload without a message is
            // compared using the application name.
            if (data.title == null || data.title.isEmpty()) {
                data.title = "1 New Message";
            }

            if (data.message == null || data.message.isEmpty()) {
                data.message = DeviceUtility.getApplicationName();
            }

            if (data.channelName == null || data.channelName.isEmpty()) {
                data.channelName = "VeldaTro";
            }

            // Compares the message, ignoring case, with the payload kept in each active
            // notification's extras. On a match nothing is posted and the count stays the same.
            if (RGPushNotification.isNotificationAlreadyExist(context,data)) {
                showLog("Push Notifications is Already Exists in Notification Tray, so exiting");
                return;
            }

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager == null) {
                showLog("RGPushNotification.showNotification()->>Notification Manager is Null");
                return;
            }
            showLog("RGPushNotification.showNotification()->>"+data.toString());
            Notification notification;
            if(data.isLocalNotification) {
                notification = RGNotificationBuilder.getLocalNotification(context,data);
            }  else {
                notification = RGNotificationBuilder.getRemoteNotification(context,data);
            }

            if (notification == null) {
                showErrorLog("Notification is Null");
                return;
            }

            // keep the push payload with the notification
            notification.extras.putString("message",data.toJsonString());

            // Each post takes a new id from generateNotificationId, so it appears next to older
            // notifications instead of replacing one. The count rises only after notify has
            // returned without throwing.
            notificationManager.notify(generateNotificationId(context),notification);
            increaseNotificationCount(context);

        } catch (Exception e) {
            // Any exception is logged and nothing more happens, including the NullPointerException
            // from a null data argument at the first field access.
            showErrorLog(e.getMessage());
        }
    }

    private static void storeRegId(Context context, String regId) {
        int appVersion = DeviceUtility.getAppVersionCode(context);
        showLog("Saving reg Id on App version: "+ appVersion);
        // Writes the token, the version code and the application name into the RGPushNotification
        // preferences file, using one editor and a single apply.
        SharedPreferences prefs = getSharedPref(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putString("PROPERTY_APP_VERSION_NAME", DeviceUtility.getApplicationName(context));
        editor.apply();
        showLog("Saved New Reg Id successfully");
    }

    /**
     * Clear notification tray
     * @param context REFERENCE of Context
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Empties this app's whole tray, then sets both the remote count and the night reschedule
        // count back to zero.
        if(notificationManager != null) notificationManager.cancelAll();
        resetRemoteNotiCount(context);
        setNightNotificationCount(context,0);
    }

    private static SharedPreferences getSharedPref(Context context) {
        return context.getSharedPreferences("RGPushNotification", Context.MODE_PRIVATE);
    }

    private static void saveGameId(Context context, String gameId) {
        Util.putStringInSharedPref(context,"rg_game_id",gameId);
    }

    private static void savePushNotificationURL(Context context, String url) {
        Util.putStringInSharedPref(context,"rg_push_url",url);
    }

    public static String getGameId(Context context) {
        return Util.getStringFromPref(context,"rg_game_id");
    }

    // Server URL used for push registration and acknowledgements
    public static String getPushNotificationURL(Context context) {
        return Util.getStringFromPref(context,"rg_push_url");
    }

    private static boolean shouldDelayNotification(Bundle bundle) {
        // Reads the payload from the bundle's "message" entry and applies the same rule as the
        // string overload.
        return shouldDelayNotification(bundle.getString("message"));
    }

    /**
     * Return to show notification or not based on payload
     * @param data string value of remote data received
     * @return true if should delay else false
     */
    public static boolean shouldDelayNotification(String data) {
        // Only a positive displayTime field asks for a delay. A missing, empty or zero field gives
        // false, and so does a payload that does not parse.
        JSONObject json = Util.getJsonObject(data);
        if (json == null) {
            showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
            return false;
        }

        String time = Util.getStringFromJson(json, "displayTime");

        long displayTime = 0;
        if(time!=null && !time.isEmpty()) {
            displayTime = Long.parseLong(time);
        }
        return displayTime > 0;
    }

    /**
     * Gets time interval when next notification should be send in night scenario
     * @param context REFERENCE of Context
     * @param current time now
     * @return millisecond of time when next notification should display
     */
    @SuppressWarnings("all")
    public static long getTimeToRescheduledNightNotification(Context context, long current) {

        // The config comes back with positive defaults filled in, so the night window is defined
        // even when nothing has been stored.
        PNConfigData data = getNotificationConfigData(context);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current);

        if(data == null) {
            return calendar.getTimeInMillis();
        }

        showLog("PNConfigData: "+ data.toString());

        int remaining;
        // There are three cases by hour of day, shown here with the defaults (after 6, before 22,
        // gap 10). At 23:45, remaining = (24 - 23) + 6 = 7, which gives 06:45 the next day before
        // the minute is reset. At 03:15, remaining = 6 - 3 = 3, which gives 06:15. From 06:00
        // through 21:59 the time is returned unchanged.
        int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);
        if(hour24hrs >= data.shouldAppearBeforeInHours) {
            remaining = (24-calendar.get(Calendar.HOUR_OF_DAY)) + data.shouldAppearAfterInHours;
        } else if(hour24hrs < data.shouldAppearAfterInHours) {
                remaining = data.shouldAppearAfterInHours-calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            // set reschedule count to one as this is a first attempt after shouldAppearAfter period
            setNightNotificationCount(context,1);
            return calendar.getTimeInMillis();
        }

        // Adding hours to the instant carries across midnight and month ends on its own.
        calendar.add(Calendar.HOUR,remaining);

        // Spreads rescheduled notifications apart by setting the minute to count × gap. With a gap
        // of 10 and a stored count of 2, the 06:45 above becomes 06:20; seconds and milliseconds
        // stay those of the current time. A product of 60 or more rolls into the next hour under
        // the lenient default Calendar, so a count of 7 gives 07:10.
        calendar.set(Calendar.MINUTE,getNightNotificationCount(context) * data.rescheduleTimeGapInMinutes);

        // Each night reschedule raises the count, so the next one lands one gap later. The count
        // goes back to 1 in the daytime case and to 0 in clearNotifications.
        setNightNotificationCount(context,getNightNotificationCount(context)+1);

        return calendar.getTimeInMillis();
    }

    public static boolean isFCMAvailable() {
        try {
            // Checks only whether the Firebase core class can be loaded, not whether Play services
            // or a token are available.
            Class.forName("com.google.firebase.FirebaseApp");
        } catch (ClassNotFoundException e) {
            showLog("FCM is not available");
            return false;
        }
        return true;
    }

    /**
     * Check whether the given class exists or not
     * @param clsName Class name
     * @return true if available else return false
     */
    public static boolean isClassAvailable(String clsName) {
        try {
            Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            showLog(clsName+" is not available");
            return false;
        }
        return true;
    }


    public static String getApplicationId() {
        return appId;
    }

    public static void showLog(String str) {
        // Debug lines are written only when RGPluginsLog.isDebug is set; showErrorLog writes
        // regardless.
        if (RGPluginsLog.isDebug) {
            Log.d("RG_PushNotification->", "RG_PushNotification->" + str);
        }
    }

    public static void showErrorLog(String str) {
        Log.e("RG_PushNotification->", "RG_PushNotification->" + str);
    }

    /**
     * Generate notification ID for given system
     * @param context REFERENCE of Context Object
     * @return notification id
     */
    public static int generateNotificationId(Context context) {
        // Reads the last id used, adds one and stores the result, so successive calls return
        // consecutive ids, also across app restarts.
        int id = (Util.getIntFromSharedPref(context,"rg_notification_id_plugin"))+1;
        Util.putIntInSharedPref(context,"rg_notification_id_plugin",id);
        return id;
    }

    private static void clearNotificationMsgFromPref(Context context) {
        // Wipes every payload in the same file that deleteNotificationMessageFromPref and
        // getSavedPushPayloadData use.
        SharedPreferences preferences = context.getSharedPreferences("rg_notification_msg_data_for_plugins",Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    /**
     *
     * @param context REFERNCE of Activity
     * @return total no of notification in tray uptill now
     */
    public static int getNotificationCount(Context context) {
        // Counts posts made by showNotification minus deletions made by
        // deleteNotificationMessageFromPref since the last reset. It is a stored number, not a
        // reading of the system tray.
        return Util.getIntFromSharedPref(context,"rg_notification_count_remote");
    }

    private static void increaseNotificationCount(Context context) {
        Util.putIntInSharedPref(context,"rg_notification_count_remote",Util.getIntFromSharedPref(context,"rg_notification_count_remote") + 1);
    }

    private static void decreaseNotificationCount(Context context) {
        // Subtracts one from the stored count; it is called once for each payload removed.
        Util.putIntInSharedPref(context,"rg_notification_count_remote",(Util.getIntFromSharedPref(context,"rg_notification_count_remote") - 1));
    }

    public static void resetRemoteNotiCount(Context context) {
        Util.putIntInSharedPref(context,"rg_notification_count_remote",0);
    }

    public static int getNightNotificationCount(Context context) {
        return Util.getIntFromSharedPref(context,"rg_night_notification_count");
    }

    private static void setNightNotificationCount(Context context, int val) {
        Util.putIntInSharedPref(context,"rg_night_notification_count",val);
    }

    public static void deleteNotificationMessageFromPref(Context context,String msg) {
        SharedPreferences preferences = context.getSharedPreferences("rg_notification_msg_data_for_plugins",Context.MODE_PRIVATE);
        Map<String,?> allFields = preferences.getAll();
        for(Map.Entry<String,?> entry : allFields.entrySet()) {
            // toString() lets values of any stored type be read. A value that does not parse as
            // JSON gives a null object, and that entry is skipped.
            JSONObject jsonObject = Util.getJsonObject(entry.getValue().toString());
            String value = jsonObject == null ? null : Util.getStringFromJson(jsonObject,"message");
            // getStringFromJson may return null for an entry without a message, and such an
            // entry is skipped. Every matching entry is removed, and each removal
            // lowers the count by one.
            if(value != null && value.equalsIgnoreCase(msg)) {
                preferences.edit().remove(entry.getKey()).apply();
                RGPluginsLog.d("deleted msg from Pref, Msg: " + value);
                decreaseNotificationCount(context);
            }
        }
    }

    public static boolean isNotificationAlreadyExist(Context context,PushNotificationData data) {
        // Uses the payload's message text alone as the identity of a notification.
        return isNotificationAlreadyExist(context,data.message);
    }

    public static boolean isNotificationAlreadyExist(Context context,String msg) {

        StatusBarNotification[] activeNotificationList;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            // getActiveNotifications lists only this app's own notifications that are still
            // showing.
            activeNotificationList = notificationManager.getActiveNotifications();
        } else {
            return false;
        }

        if(activeNotificationList == null) return false;

        for(StatusBarNotification statusBarNotification : activeNotificationList) {
            try {

                // Reads the payload JSON that showNotification put into the extras under
                // "message". A notification whose payload does not parse, or that throws while
                // being read, is passed over.
                String jsonToPush = statusBarNotification.getNotification().extras.getString("message");
                PushNotificationData data = PushNotificationData.parsePushData(jsonToPush);

                if (data != null && data.message.equalsIgnoreCase(msg)) {
                    return true;
                }

            } catch (Exception e) {
                if (RGPluginsLog.isDebug) e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * Marks the stored payload whose pnid equals nid as opened from push and clicked, then
     * rewrites it under its own key. Only the first match is changed, and if nothing matches
     * nothing is written.
     */
    public static void setIsGameOpenedFromPush(Context context, int nid) {

        ArrayList<PushNotificationData> oldDataListToScanned = new ArrayList<>();

        SharedPreferences preferences = context.getSharedPreferences("rg_notification_msg_data_for_plugins",Context.MODE_PRIVATE);
        Map<String,?> allFields = preferences.getAll();

        for(Map.Entry<String,?> entry : allFields.entrySet()) {
            PushNotificationData data = PushNotificationData.parsePushData(entry.getValue().toString());
            if(data != null && data.pnid == nid) {
                showLog("setIsGameOpenedFromPush()->>found pnid: "+nid);
                data.isOpenedFromPush = true;
                data.isPushMsgClicked = true;
                savePushPayloadInPref(context,data.toJsonString(),entry.getKey());
                // Stops after the first match, so the map is not walked any further after the
                // write.
                break;
            }
        }

        showLog("setIsGameOpenedFromPush(0->>End: "+nid);
    }

    /**
     * Reuses the entry's existing key, so the payload is replaced rather than stored a second
     * time.
     */
    private static void savePushPayloadInPref(Context context,String msg,String key) {
        context.getSharedPreferences("rg_notification_msg_data_for_plugins",Context.MODE_PRIVATE)
                .edit().putString(key,msg).apply();
    }

    /**
     * New payloads are keyed by the current time in milliseconds, so two saves within the same
     * millisecond leave only the later one.
     */
    public static void savePushPayloadInPref(Context context,String msg) {
        context.getSharedPreferences("rg_notification_msg_data_for_plugins",Context.MODE_PRIVATE)
                .edit().putString(Long.toString(System.currentTimeMillis()),msg).apply();
    }

    /**
     * Drains the payload store. Every entry that parses is copied into a list, then the whole file
     * is cleared, including entries that did not parse. The list is returned as a JSON array,
     * which is "[]" when nothing is stored.
     */
    public static String getSavedPushPayloadData(Context context) {

        ArrayList<PushNotificationData> notificationDataList = new ArrayList<>();

        SharedPreferences preferences = context.getSharedPreferences("rg_notification_msg_data_for_plugins",Context.MODE_PRIVATE);
        Map<String,?> allFields = preferences.getAll();
        for(Map.Entry<String,?> entry : allFields.entrySet()) {

            PushNotificationData data = PushNotificationData.parsePushData(entry.getValue().toString());
            if(data != null) {
                // Each kept payload goes through toJsonString and then back through parsePushData,
                // so the list holds whatever that round trip yields.
                notificationDataList.add(PushNotificationData.parsePushData(data.toJsonString()));
            }
        }
        clearSavedPushPayloadData(context);

        return new Gson().toJson(notificationDataList);
    }

    public static void clearSavedPushPayloadData(Context context) {
        try {
            context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE)
                    .edit().clear().apply();
        } catch (Exception e) {
            showErrorLog(e.getMessage());
        }
    }

    public static String createAndRegisterNotificationChannel(Context context, String channelName) {

        // The channel id is the channel name, an underscore and the app's bundle identifier, for
        // example "VeldaTro_" followed by that identifier. The id is returned on every API level,
        // although a channel is only created on Android 8.0 and later.
        String channelId = channelName+"_"+ DeviceUtility.getBundleIdentifier(context);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // The pattern alternates off and on durations in milliseconds, beginning with a
                // 100 ms wait before the first vibration.
                mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return channelId;
    }

    public static String getPushNotificationToken(Context context) {
        // Returns the token saved by the FCM callback, or an empty string before one has been
        // received.
        String pushNotificationToken = Util.getStringFromPref(context,"rg_push_reg_token");

        if(pushNotificationToken == null) {
            pushNotificationToken = "";
        }

        return pushNotificationToken;
    }

}
