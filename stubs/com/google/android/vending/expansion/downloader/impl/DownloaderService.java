// Stand-in for the expansion-file downloader library's service. Before a download it must ask the
// store's licence server for the file's address; that server is not rebuilt here and its stand-in
// (isLicensed) always refuses, so a (re)started download ends in STATE_FAILED_UNLICENSED, which is
// reported to the connected client.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private Messenger client;
    private int state = IDownloaderClient.STATE_IDLE;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_CLIENT_UPDATED:
                    client = msg.replyTo;
                    report(state);
                    break;
                case DownloaderServiceMarshaller.MSG_CONTINUE:
                    startDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_PAUSE:
                    report(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
            }
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startDownload();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void startDownload() {
        report(IDownloaderClient.STATE_CONNECTING);
        if (!isLicensed()) {
            report(IDownloaderClient.STATE_FAILED_UNLICENSED);
            stopSelf();
        }
    }

    /** The store's licence server stand-in: it always refuses. */
    private boolean isLicensed() {
        return false;
    }

    private void report(int newState) {
        state = newState;
        if (client != null) {
            try {
                client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, newState, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
