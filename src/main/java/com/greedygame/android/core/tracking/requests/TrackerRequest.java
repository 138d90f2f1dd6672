package com.greedygame.android.core.tracking.requests;

import com.greedygame.android.a.a.RequestException;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.network.NetworkFactory;

/**
 * A GET of a tracker URL (impression, beacon, partner tracker). With retries a failed GET is
 * tried up to MAX_TRIES times in all.
 */
public class TrackerRequest {

    static final int MAX_TRIES = 3;

    private final String url;
    private final boolean retries;

    public TrackerRequest(String url, boolean retries) {
        this.url = url;
        this.retries = retries;
    }

    public void send() {
        final NetworkFactory factory = NetworkFactory.getInstance();
        factory.execute(new Runnable() {
            @Override
            public void run() {
                int tries = retries ? MAX_TRIES : 1;
                for (int i = 0; i < tries; i++) {
                    try {
                        factory.request(url, null);
                        return;
                    } catch (RequestException e) {
                        Logger.d("TrkrReq", "[ERROR] Tracker failed: " + e.getMessage());
                    }
                }
            }
        });
    }
}
