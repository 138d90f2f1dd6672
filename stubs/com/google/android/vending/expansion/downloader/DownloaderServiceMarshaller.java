// Stand-in for the expansion-file downloader library: a client's proxy that sends its requests to
// the download service's messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    public static final int MSG_CLIENT_UPDATED = 1;
    public static final int MSG_CONTINUE = 2;
    public static final int MSG_PAUSE = 3;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, Messenger replyTo) {
                Message msg = Message.obtain(null, what);
                msg.replyTo = replyTo;
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                // The client's messenger goes in replyTo here, whereas the library's proxy puts it
                // in the message's Bundle.
                send(MSG_CLIENT_UPDATED, clientMessenger);
            }

            @Override
            public void requestContinueDownload() {
                send(MSG_CONTINUE, null);
            }

            @Override
            public void requestPauseDownload() {
                send(MSG_PAUSE, null);
            }
        };
    }
}
