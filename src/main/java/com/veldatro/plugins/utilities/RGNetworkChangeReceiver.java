/*
 * Handles every broadcast it receives the same way, whatever the action: it logs the action
 * through the plug-in debug log, then passes the receiving context to the internet check.
 */
package com.veldatro.plugins.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldatro.plugins.internetcheck.RGInternetConnectionUtil;

/**
 * Passes Android connectivity changes on to the reachability check.
 */
public class RGNetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RGPluginsLog.d("RGNetworkChangeReceiver->>onReceive: " + intent.getAction());
        RGInternetConnectionUtil.onNetworkChange(context);
    }
}
