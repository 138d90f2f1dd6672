/*
 * Process-wide owner of one refresh countdown: scheduleRefresh replaces any running
 * CountDownTimer2 and stores the callback. ActivityLifecycleHelper calls onPause and onResume to
 * freeze and continue the countdown along with the app's activities. The timer finishes on its own
 * thread, where it notifies the callback, cancels itself and clears the field.
 */
package com.greedygame.android.core.campaign;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.ui.UiMessage;

public class RefreshManager {
    private RefreshCallback callback;
    private CountDownTimer2 refreshTimer;
    private volatile boolean paused = false;

    private RefreshManager(){
        // Private parameterless constructor
    }

    public static synchronized RefreshManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void scheduleRefresh(long childId, @NonNull final RefreshCallback callback) {
        this.callback = callback;
        Logger.d("RefMngr", "CountDown started with " + childId + "ms");

        // The earlier timer is cancelled even when the request below is rejected, so a too-short
        // call still stops a pending refresh; the callback is replaced in both cases.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (childId < 60000) {
            Logger.d("RefMngr", "[ERROR] Ignored the refresh call, since the refresh time is lower than the minimum refresh time");
            UiMessage.show("Not a good time to call refresh. Try after some time");
        } else {
            startTimer(childId);
        }
    }

    private void startTimer(long time) {

        Logger.d("RefMngr", "start timer called");

        // The interval is a third of the total, so a 60000 ms countdown logs a tick about every
        // 20000 ms.
        refreshTimer = new CountDownTimer2(time, time / 3) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.d("RefMngr", "onTick " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Runs on the timer's own thread; cancel quits that looper after this message, and
                // clearing the field lets onResume and onPause skip the finished timer.
                callback.onFinish();
                refreshTimer.cancel();
                refreshTimer = null;
            }
        };

        refreshTimer.start();

        // A timer scheduled while activities are paused is frozen straight away, and its first
        // queued message returns without ticking until onResume.
        if (paused) {
            Logger.d("RefMngr", "Activity currently paused so pausing the timer");
            refreshTimer.pause();
        }
    }

    public synchronized void onResume() {
        paused = false;
        // The timer's thread can clear refreshTimer at any moment, so it is read once.
        CountDownTimer2 timer = refreshTimer;
        if (timer != null) {
            Logger.d("RefMngr", "Timed refresh resumed");
            Logger.d("RefMngr", "Remaining time: " + timer.resume());
            callback.onResume();
        }
    }

    public synchronized void onPause() {
        paused = true;
        CountDownTimer2 timer = refreshTimer;
        if (timer != null) {
            Logger.d("RefMngr", "Timed refresh paused");
            Logger.d("RefMngr", "Remaining time: " + timer.pause());
            callback.onPause();
        }
    }


    /**
     * Holds the lazily created single instance of {@link RefreshManager}.
     */

    private static class InstanceHolder {
        private static final RefreshManager INSTANCE = new RefreshManager();
    }
}
