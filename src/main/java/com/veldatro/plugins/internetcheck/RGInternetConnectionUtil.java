package com.veldatro.plugins.internetcheck;

import android.content.Context;
import android.content.IntentFilter;

import com.veldatro.plugins.utilities.RGNetworkChangeReceiver;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

/**
 * Bridge between the internet check thread and the Unity game object that receives status
 * messages.
 */
public class RGInternetConnectionUtil {

    private static boolean isInitialized;
    private static String gameObjectName;
    private static String functionName;
    private static RGNetworkChangeReceiver networkChangeReceiver;
    private static Context receiverContext;

    /**
     * Initialize RGInternetCheckConfig and send the current network status
     *
     * @param context
     * @param configData a json string of RGInternetCheckConfig class, containing data for checking Internet Reachability
     * @param goName name of GameObject having callBackScript
     * @param functionName name of function to be call when Internet Status changes
     */
    public static void initializeInternetMonitoring(Context context, String configData, String goName, String functionName) {
        printLog("RGInternetConnectionUtil.initializeInternetMonitoring()->>ConfigData Received: " + configData);

        RGInternetCheckConfig.setConfigData(context, configData, goName, functionName);
        // startMonitoringInternetConnection does nothing until this flag is set.
        isInitialized = true;

        // Status messages are sent to this game object; before initialization the name is null.
        gameObjectName = goName;
        RGInternetConnectionUtil.functionName = functionName;
        registerNetworkChangeReceiver(context);

        // Sends a first status from the device network state before any URL has been checked.
        updateInternetStatus(Util.isNetworkConnected());
    }

    /**
     * Start Monitoring Internet Connection
     *
     * @param context Context Ref
     */
    public static void startMonitoringInternetConnection(Context context) {
        printLog("RGInternetConnectionUtil.startMonitoringInternetConnection()->>Start Monitor Internet Connection");

        updateInternetStatus(Util.isNetworkConnected());
        if (isInitialized) {
            registerNetworkChangeReceiver(context);
            RGInternetCheckConfig internetCheckConfig = RGInternetCheckConfig.getLastSavedConfigData(context);
            RGInternetCheckThread.start(internetCheckConfig);
        } else {
            printLog("RGInternetConnectionUtil.startMonitoringInternetConnection()->>Not Initialized");
        }
    }

    /**
     * Stop Monitoring Internet Connection
     */
    public static void stopMonitoringInternetConnection() {
        printLog("RGInternetConnectionUtil.stopMonitoringInternetConnection()->>Stop Monitor Internet Connection");
        RGInternetCheckThread.stop();
        if (networkChangeReceiver != null) {
            receiverContext.unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
    }

    /**
     * Call When Network State Changes
     * Note:- Dont Call This Method
     * */
    public static void onNetworkChange(Context context) {
        // A network change reloads the saved config, which also resets the backoff; it does not
        // force an immediate check.
        RGInternetCheckConfig internetCheckConfig = RGInternetCheckConfig.getLastSavedConfigData(context);
        RGInternetCheckThread.updateConfigData(internetCheckConfig);
    }

    /**
     * Send Internet Status
     * @param isInternetAvailable Whether Device is Connected to Internet or not
     */
    static void updateInternetStatus(boolean isInternetAvailable) {
        UnityController.sendMessageToUnity(gameObjectName, functionName, String.valueOf(isInternetAvailable));
        printLog("RGInternetConnectionUtil.updateInternetStatus()->>Status: " + isInternetAvailable);
    }

    /**
     * Register Network Change Receiver to Get Call Back On Android Network Change
     *
     * @param context Context Ref
     */
    private static void registerNetworkChangeReceiver(Context context) {
        if (context != null && networkChangeReceiver == null) {
            networkChangeReceiver = new RGNetworkChangeReceiver();
            // Registers for connectivity broadcasts only once, guarded by the null check.
            receiverContext = context.getApplicationContext();
            receiverContext.registerReceiver(networkChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * To Get current Internet Status
     * @return true, if able to ping server
     */
    public static boolean isInternetAvailable() {
        // Reflects the last URL check, not the device network state, and is false before any check
        // completes.
        return RGInternetCheckThread.isInternetConnected();
    }

    public static boolean isInternetMonitoringInProgress(){
        return RGInternetCheckThread.isAlreadyRunning();
    }

    static void printLog(String message) {
        RGPluginsLog.d("RGInternetPlugin", message);
    }
}
