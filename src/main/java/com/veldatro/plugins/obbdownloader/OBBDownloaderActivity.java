/*
 * Runs the expansion-file download. On creation it clears any earlier download connection, shows a
 * DownloaderFragment dialog, then lets the downloader library decide whether to start
 * OBBDownloaderService; if a download is needed it creates a client stub for that service. The
 * stub connects in onStart, and once the service answers in onServiceConnected, a proxy to it is
 * kept in remoteService. State and progress callbacks are passed on to the fragment, and they are
 * ignored while the shared OBBHelper.mainActivity is null. onDestroy disconnects the stub, pauses
 * any connected download and stops the service.
 */
package com.veldatro.plugins.obbdownloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.veldatro.plugins.utilities.Util;

public class OBBDownloaderActivity extends AppCompatActivity implements IDownloaderClient {
    private DownloaderFragment downloaderFragment;
    private IStub downloaderClientStub;
    private IDownloaderService remoteService;
    private static final String FRAGMENT_TAG = "DownloaderFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Landscape is forced only on versions before O, and any failure here is swallowed so
            // creation still goes on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } catch (Exception e) {

        }
        printLog("onCreate");
        try {
            super.onCreate(savedInstanceState);
            // On a new instance both fields are still null, so this call only stops
            // OBBDownloaderService. The fragment is added before the download starts so later
            // callbacks can reach it.
            stopDownloadProcess();
            addFragment();
            startDownloadProcess();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        try {
            printLog("onStart");
            // The stub is null when no download was needed or starting failed, and then nothing
            // connects.
            if (downloaderClientStub != null) {
                downloaderClientStub.connect(this);
            }
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            printLog("onStop");
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            printLog("onDestroy");
            stopDownloadProcess();
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(Messenger messenger) {
        try {
            printLog("onServiceConnected called Activity");
            // With mainActivity cleared the connection is ignored, and remoteService stays null,
            // so stopDownloadProcess has nothing to pause.
            if (OBBHelper.mainActivity != null) {
                remoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
                // Registers the stub's messenger as the service's client so state and progress
                // come back here, then asks the service to resume before the fragment receives the
                // proxy.
                remoteService.onClientUpdated(downloaderClientStub.getMessenger());
                remoteService.requestContinueDownload();
                if (downloaderFragment != null)
                    downloaderFragment.onServiceConnected(remoteService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        try {
            printLog("onDownloadStateChanged called Activity");

            if (downloaderFragment != null && OBBHelper.mainActivity != null)
                downloaderFragment.onDownloadStateChanged(newState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        printLog("onDownloadProgress called Activity");

        try {
            if (downloaderFragment != null && OBBHelper.mainActivity != null)
                downloaderFragment.onDownloadProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a PendingIntent that reopens mainActivity's class from the download notification and
     * lets the library decide whether the service must run. Any result other than
     * NO_DOWNLOAD_REQUIRED creates the client stub, and onStart connects it; otherwise the
     * activity finishes and returns to the game.
     */
    void startDownloadProcess() {
        if (OBBHelper.mainActivity == null) {
            finish();
        }
        try {
            // Build an Intent to start this activity from the Notification
            Intent notifierIntent = new Intent(OBBHelper.mainActivity, OBBHelper.mainActivity.getClass());
            // FLAG_UPDATE_CURRENT updates an existing PendingIntent with the same request code 0
            // instead of making another one.
            PendingIntent pendingIntent = PendingIntent.getActivity(OBBHelper.mainActivity, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Start the download service (if required)
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(OBBHelper.mainActivity, pendingIntent, OBBDownloaderService.class);
            printLog("resultCode: " + startResult);
            // If download has started, initialize this activity to show download progress
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, OBBDownloaderService.class);

            } else { // Otherwise, download not needed so we start the game.
                printLog("No need to download obb, start game");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The stub is disconnected first, then a connected service is asked to pause, then the service
     * is stopped. Each field is nulled, so a second call only repeats stopService.
     */
    private void stopDownloadProcess() {
        try {
            if (downloaderClientStub != null) {
                downloaderClientStub.disconnect(this);
                downloaderClientStub = null;
            }
            if (remoteService != null) {
                remoteService.requestPauseDownload();
                remoteService = null;
            }
            this.stopService(new Intent(this, OBBDownloaderService.class));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns early when the fragment is already showing. That includes one the FragmentManager
     * recreated under FRAGMENT_TAG, which is adopted into downloaderFragment so no second dialog
     * is added.
     */
    private void addFragment() {
        try {
            if (downloaderFragment != null && downloaderFragment.isAdded()) {
                return;
            }
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            final Fragment prev = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (prev != null && prev.isAdded()) {
                if (prev instanceof DownloaderFragment) {
                    downloaderFragment = (DownloaderFragment) prev;
                }
                // A tagged fragment of another type still blocks adding, and downloaderFragment
                // keeps its previous value.
                return;
            }
            downloaderFragment = new DownloaderFragment();
            // The tag lets the lookup above find this fragment on a later call.
            downloaderFragment.show(fragmentTransaction, FRAGMENT_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void printLog(final String msg) {
        Log.d("OBBDownloader", "OBBDownloader->>" + msg);
    }

    static boolean isInternetConnected(Context context) {
        return Util.isNetworkConnected(context);
    }
}
