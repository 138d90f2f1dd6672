/*
 * Parses a JSON object that maps playback times in milliseconds to comma-separated vibration
 * timings. A dedicated HandlerThread then polls an attached MediaPlayer and fires the matching
 * pattern whenever playback is within 50 ms of one of those times. start must be called first: it
 * parses, starts the thread, builds its handler and posts the polling loop. attachPlayer supplies
 * the player, cancel and resume toggle the inner loop through active, and stop ends both loops
 * through threadRunning. The flags are volatile because callers set them while the loop thread
 * reads them.
 */
package com.tellalin.sdk.vibration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.StringUtils2;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Plays vibration patterns timed against the playback position of an attached media player.
 */

public class VibrationPattern {
    private final VibrationThread thread;
    private final String pattern;
    /**
     * Gates the inner polling loop; cleared by cancel and stop, and set again by resume.
     */
    private volatile boolean active = true;
    private volatile boolean playerAttached = false;
    /**
     * Gates the outer loop; once stop clears it, the posted runnable returns.
     */
    private volatile boolean threadRunning = true;
    /**
     * Keys are playback positions in milliseconds; values are passed unchanged as the timing array
     * to Vibrator.vibrate.
     */
    private HashMap<Long, long[]> patterns = new HashMap<>();
    private static final String className = VibrationPattern.class.getName();
    /**
     * Set by shouldVibrateNow just before it returns true, and read right after by the loop to
     * pick the pattern.
     */
    private long vibratePosition;
    private Vibrator vibrator;
    private Handler handler;
    private MediaPlayer mediaPlayer;

    /**
     * Only creates the thread and keeps the raw JSON; parsing and thread start wait for start.
     */
    public VibrationPattern(String name, Context ctx, String pattern) {
        thread = new VibrationThread(name);
        this.pattern = pattern;
    }

    /**
     * Returns the first key within 50 ms of the current position; for example, at position 1030
     * key 1000 matches (difference 30) but 1100 does not (difference 70). If several keys fall in
     * the window, the HashMap's iteration order decides which one wins. Any error while reading
     * the player detaches it.
     */
    private boolean shouldVibrateNow() {
        try {
            if (playerAttached && mediaPlayer != null) {
                int cur = mediaPlayer.getCurrentPosition();
                for (long time : patterns.keySet()) {
                    if (Math.abs(time - cur) <= 50) {
                        vibratePosition = time;
                        Logger.d(className + " vibrate now : cur " + cur + " vibratePos " + vibratePosition);
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.printStackTrace("MediaPlayer not available", e);
            playerAttached = false;
            mediaPlayer = null;
        }
        return false;
    }

    private void startLoop() {
        thread.postLoop();
    }

    /**
     * Quitting the looper alone would not end the busy runnable, so both flags are cleared first
     * to let it return.
     */
    public void stop() {
        active = false;
        threadRunning = false;
        thread.quit();
    }

    /**
     * For example, {"1000":"0,200,100,200"} stores key 1000 with [0,200,100,200], and an empty
     * segment stays 0, so "0,,200" gives [0,0,200]. Any parse error aborts before the thread
     * starts, so nothing vibrates.
     */
    public void start(Context ctx) {
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            try {
                JSONObject jsonObject = new JSONObject(pattern);
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String time = keysItr.next();
                    String pattern = jsonObject.optString(time, "");
                    String ptSplit[] = pattern.split(",");
                    if (ptSplit.length > 0) {
                        long ptArray[] = new long[ptSplit.length];
                        for (int i = 0; i < ptSplit.length; i++) {
                            if (StringUtils2.isNotEmpty(ptSplit[i])) {
                                ptArray[i] = Long.parseLong(ptSplit[i].trim());
                            }
                        }
                        patterns.put(Long.parseLong(time.trim()), ptArray);
                    }
                }
                thread.start();
                // The handler needs the started thread's looper, and postLoop does nothing while
                // handler is null, so these three calls must stay in this order.
                thread.createHandler();
                startLoop();
            } catch (Throwable e) {
                Logger.printStackTrace(e);
            }

        } else {
            Logger.e("Vibrator is not supported by hardware");
        }
    }

    /**
     * A null player is ignored and any previously attached player is kept.
     */
    public void attachPlayer(MediaPlayer player) {
        if (player != null) {
            mediaPlayer = player;
            playerAttached = true;
        }
    }

    /**
     * This pauses polling and detaches the player; the thread keeps waiting. After resume, a
     * player must be attached again before any vibration happens.
     */
    @SuppressLint("MissingPermission")
    public void cancel() {
        active = false;
        playerAttached = false;
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Only re-enables polling; a player detached by cancel must be attached again.
     */
    public void resume() {
        active = true;
    }

    private class VibrationThread extends HandlerThread {
        private VibrationThread(String name) {
            super(name);
        }

        private void postLoop() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void run() {
                        // The runnable occupies the handler thread's looper until threadRunning is
                        // cleared.
                        while (threadRunning) {
                            while (active) {
                                try {
                                    // The base sleep is 10 ms; after a vibration it grows by the
                                    // pattern sum, so [0,200,100,200] sleeps 510 ms.
                                    int sleepTime = 10;
                                    if (vibrator != null && shouldVibrateNow()) {
                                        long pattern[] = patterns.get(vibratePosition);
                                        vibrator.vibrate(pattern, -1);
                                        // wait out the whole pattern before polling the player again
                                        for (int i = 0; i < pattern.length; i++) {
                                            sleepTime += pattern[i];
                                        }
                                    }
                                    try {
                                        Thread.sleep(sleepTime);
                                    } catch (Throwable e) {
                                    }
                                } catch (Throwable e) {
                                    Logger.printStackTrace(className + " thread crash ", e);
                                }
                            }
                            // While paused, the outer loop idles in 10 ms steps waiting for resume
                            // or stop.
                            try {
                                Thread.sleep(10);
                            } catch (Throwable e) {
                            }
                        }
                    }
                });
            }
        }

        /**
         * Message code 1 vibrates the pattern stored for the last matched position, on this
         * thread's looper.
         */
        private void createHandler() {

            handler = new Handler(this.getLooper()) {
                @Override
                @SuppressLint("MissingPermission")
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            if (vibrator != null) {
                                long pattern[] = patterns.get(vibratePosition);
                                vibrator.vibrate(pattern, -1);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }
}
