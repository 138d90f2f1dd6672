/*
 * Abstract countdown that posts message 1 to its own looper. It calls onTick about every
 * countDownInterval and onFinish once the deadline passes, and it pauses and resumes by
 * recomputing the deadline from the time left. start, cancel and resume are synchronized, and the
 * handler takes the same lock, so they wait for a running tick.
 */
package com.greedygame.android.core.campaign;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

/**
 * Runs on its own HandlerThread, so onTick and onFinish fire there, not on the caller's thread.
 * cancel() ends that thread; a cancelled timer cannot be started again.
 */
public abstract class CountDownTimer2 {

    private final long millisInFuture;
    private final long countDownInterval;
    private long finishTime;
    private long remainingTime;
    private Handler handler;
    private boolean cancelled = false;
    private boolean paused = false;
    private HandlerThread timerThread = new HandlerThread("CountDownTimer");

    public CountDownTimer2(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        timerThread.start();
        createHandler();
    }

    private void createHandler() {
        handler = new Handler(timerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                synchronized (CountDownTimer2.this) {
                    if (paused)
                        return;
                    final long millisLeft = finishTime - SystemClock.elapsedRealtime();

                    if (millisLeft <= 0) {
                        onFinish();
                    } else if (millisLeft < countDownInterval) {
                        sendMessageDelayed(obtainMessage(1), millisLeft);
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                        while (delay < 0) delay += countDownInterval;

                        if (!cancelled) {
                            sendMessageDelayed(obtainMessage(1), delay);
                        }
                    }
                }
            }
        };
    }

    public final synchronized void cancel() {
        handler.removeMessages(1);
        cancelled = true;
        timerThread.quit();
    }

    public final synchronized CountDownTimer2 start() {
        if (millisInFuture <= 0) {
            // For a non-positive duration, onFinish runs right here on the caller's thread and no
            // message is posted.
            onFinish();
        } else {
            finishTime = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(1));
            cancelled = false;
            paused = false;
        }
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public long pause() {
        // Not synchronized; setting paused makes a message already queued return without ticking
        // or rescheduling.
        remainingTime = finishTime - SystemClock.elapsedRealtime();
        paused = true;
        //Return the remaining time left for the refresh to occur.
        return remainingTime;
    }

    public synchronized long resume() {
        // If pause was never called, remainingTime is 0, so the deadline becomes now and the next
        // message calls onFinish.
        finishTime = remainingTime + SystemClock.elapsedRealtime();
        paused = false;
        // Clears any queued message so that resuming never leaves two tick chains running.
        handler.removeMessages(1);
        if (!cancelled) {
            handler.sendMessage(handler.obtainMessage(1));
        }

        return remainingTime;
    }

}
