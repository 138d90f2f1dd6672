/*
 * Decides when a new refresh is allowed, using one static flag shared by every instance: true
 * means still waiting, and false makes canRefresh return true. An impression from the
 * ImpressionTracker starts a 60000 ms countdown through RefreshManager, which clears the flag when
 * it finishes. CampaignManager state events set the flag back to waiting when a unit is available
 * or initialisation is ready, and clear it on unavailability or an error.
 */
package com.greedygame.android.core.campaign;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.ui.UiMessage;

import java.util.concurrent.atomic.AtomicBoolean;

public class RefreshController {

    private CampaignManager stateSource;
    private ImpressionTracker refreshSource;
    /**
     * Starts true, so no refresh is allowed until a countdown finishes or the state source reports
     * an error or unavailability.
     */
    private static AtomicBoolean waitingForRefresh = new AtomicBoolean(true);

    private static ImpressionTracker.ImpressionListener refreshRequestListener = new ImpressionTracker.ImpressionListener() {
        @Override
        public void onImpression() {
            startCountDown();
        }
    };

    interface ReadyListener {
        void onReady();
    }

    private static ReadyListener readyListener = new ReadyListener() {
        @Override
        public void onReady() {
            waitingForRefresh.set(true);
        }
    };

    private static CampaignStateListener stateListener = new CampaignStateListener() {
        @Override
        public void onFound() {
        }

        @Override
        public void onUnavailable() {
            waitingForRefresh.set(false);
            Logger.d("RfrsMgr", "onUnavailable Set waiting to false");
        }

        @Override
        public void onAvailable(String unitId) {
            waitingForRefresh.set(true);
            Logger.d("RfrsMgr", "onAvailable Set waiting to true");
        }

        @Override
        public void onError(String errorMessage) {
            waitingForRefresh.set(false);
            Logger.d("RfrsMgr", "Set waiting to false-ERROR");
        }
    };


    public RefreshController(RefreshControllerBuilder builder) {
        stateSource = builder.stateSource;
        refreshSource = builder.refreshSource;
        // Every controller registers the same static listener objects, so events from any source
        // move the one shared flag.
        stateSource.addStateListener(stateListener);
        stateSource.setInitCallback(readyListener);
        refreshSource.addImpressionListener(refreshRequestListener);
    }

    public boolean canRefresh() {
        return !waitingForRefresh.get();
    }

    private static void startCountDown() {
        // A false flag means a refresh is already allowed, so nothing is scheduled; otherwise each
        // impression reschedules, and because RefreshManager cancels any running timer, the 60000
        // ms restart from the latest impression.
        if (!waitingForRefresh.get()) {
            Logger.d("RfrsMgr", "StartTimer Already CountDown started");
        } else {
            // 60000 ms equals RefreshManager's minimum, so the request is accepted.
            RefreshManager.getInstance().scheduleRefresh(60000, new RefreshCallback() {
                @Override
                public void onFinish() {
                    waitingForRefresh.set(false);
                    Logger.i("RfrsMgr", "Ready to refresh");
                    UiMessage.show("Ready to refresh");
                }

                @Override
                public void onPause() {
                    // do nothing
                }

                @Override
                public void onResume() {
                    // do nothing
                }
            });
        }
    }

    public static class RefreshControllerBuilder {
        private CampaignManager stateSource;
        private ImpressionTracker refreshSource;

        public RefreshControllerBuilder setStateSource(CampaignManager stateSource) {
            this.stateSource = stateSource;
            return this;
        }

        public RefreshControllerBuilder setRefreshSource(ImpressionTracker refreshSource) {
            this.refreshSource = refreshSource;
            return this;
        }

        public RefreshController build() {
            RefreshController controller;

            // Returns null instead of throwing when a source is missing, so callers must check the
            // result.
            if (stateSource == null || refreshSource == null) {
                Logger.d("RfrsMgr", "[ERROR] Need all the objects to create the RefreshManager");
                controller = null;
            } else {
                controller = new RefreshController(this);
            }

            return controller;
        }
    }
}
