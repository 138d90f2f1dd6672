package com.landetor.sdk.util;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Connects to the Play install referrer service in the constructor and reports through the
 * listener; the connection is ended once the lookup finishes, and a disconnect before then is
 * also reported through OnResult.
 */
public class InstallReferrerHelper {

    private static final String TAG = "IRHelper";
    private static final String REF_FULL_CLASS_InstallReferrerClient = "com.android.installreferrer.api.InstallReferrerClient";

    InstallReferrerClient irClient;
    InstallReferrerListener listener;
    boolean ended;

    public InstallReferrerHelper(Context context, final InstallReferrerListener listener)
    {
        try {
            this.listener = listener;

            irClient = InstallReferrerClient.newBuilder(context).build();
            Log.i(TAG, "startConnection");
            irClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int i) {
                    Log.i(TAG, "onInstallReferrerSetupFinished: "+i);
                    // Any response code other than OK is reported as an error with an empty url.
                    if (i == InstallReferrerClient.InstallReferrerResponse.OK) try {

                        ReferrerDetails response = irClient.getInstallReferrer();
                        String url = response.getInstallReferrer();
                        // A missing referrer becomes "" so the listener never gets null on
                        // success.
                        if (url == null)
                            url = "";
                        Log.i(TAG, "onInstallReferrerSetupFinished url: '"+url+"'");
                        listener.OnResult(false, url);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        listener.OnResult(true, "");
                    }
                    else
                        listener.OnResult(true, "");
                    ended = true;
                    irClient.endConnection();
                }
                // A disconnect is reported as an error with an empty url, unless it follows the
                // connection being ended here.
                @Override
                public void onInstallReferrerServiceDisconnected() {
                     Log.i(TAG, "onInstallReferrerServiceDisconnected");
                     if (!ended)
                         listener.OnResult(true, "");
                }
            });
        }
        catch (Exception e)
        {
            Log.i(TAG, "EXCEPTION");
            e.printStackTrace();
            this.listener.OnResult(true, "");
        }
    }
}
