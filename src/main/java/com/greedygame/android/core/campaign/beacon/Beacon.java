/*
 * Runs a repeating timer from a JSON config: at the end of each tick period it sends requests to
 * all its URLs, for repeat_count + 1 periods, unless its expiry time passes first. Parsing clamps
 * the values: tick at least 1000 ms, check at least 500 and below tick, repeat at least 0, and
 * expiry -1 for none. A beacon with no URLs starts out cancelled. A CountDownTimer drives each
 * period, and its onTick records the time left and the last tick time, so pause can subtract the
 * time since that tick and start can resume with the remainder. State goes from INITIALISED to
 * RUNNING, between RUNNING and PAUSED, and ends in CANCELLED, EXPIRED or COMPLETE, which isActive
 * treats as inactive.
 */
package com.greedygame.android.core.campaign.beacon;

import android.os.CountDownTimer;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.tracking.requests.TrackerRequest;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/*
    1000 is the min tick interval; if the configured value is less than 1000 the default value of 1000 is used.
    500 is the min check interval; if the configured value is less than 500, or not less than the tick interval,
    the check interval will be 500.
 */

public final class Beacon {
    private CountDownTimer timer;

    private long tickInterval = 1000;

    /**
     * Each Beacon keeps its own tick time. Only this beacon's ticks update lastTickTime.
     */
    private long lastTickTime = 0;

    /**
     * Milliseconds left in the current period; start resumes from this value.
     */
    private long timeLeft = 1000;

    private long pauseElapsed = 0;

    /**
     * Absolute wall-clock time in ms; Long.MAX_VALUE means the beacon never expires.
     */
    private long expiryTime;

    private long checkInterval = 500;

    private int repeatCount = 0;

    /**
     * Number of completed periods since start from INITIALISED.
     */
    private int runCount;

    private static int noExpiryMarker = -1;

    private ArrayList<String> urls = new ArrayList<>();

    /**
     * Shared across all beacons, so each gets a distinct increasing id.
     */
    private static AtomicInteger beaconCounter = new AtomicInteger(0);

    private enum BeaconState {INITIALISED, RUNNING, PAUSED, CANCELLED, EXPIRED, COMPLETE}

    private BeaconState state;

    private int id;

    /**
     * The config is parsed before the URL check so that check sees the parsed list.
     */
    Beacon(JSONObject object) {
        id = beaconCounter.addAndGet(1);
        parseConfig(object);
        Logger.d("BecnObj", "Initializing Beacon " + id);
        state = BeaconState.INITIALISED;
        if (urls.size() == 0) {
            Logger.d("BecnObj", "[ERROR] Beacon cancelled because no url has been found.");
            state = BeaconState.CANCELLED;
        }
    }
    public int getId(){return id;}

    private void parseConfig(JSONObject configObject) {
        // Tick is set before check because setCheckInterval compares against tickInterval: tick
        // 2000 with check_tick 1500 keeps 1500, but with no tick key check_tick 1500 falls back to
        // 500, since 1500 is not below 1000.
        setTickInterval(configObject.optInt("tick", 1000));
        setCheckInterval(configObject.optInt("check_tick", 500));
        // A missing repeat_count reads as 0, which means one period.
        setRepeatCount(configObject.optInt("repeat_count"));
        setExpiry(configObject.optInt("expiry", noExpiryMarker));
        JSONArray urlArray = configObject.optJSONArray("url");

        if (urlArray != null) {
            for (int i = 0; i < urlArray.length(); i++) {
                urls.add(urlArray.optString(i));
            }
        }
    }

    private void setCheckInterval(long check) {
        if (check >= 500 && check < tickInterval) {
            checkInterval = check;
        } else {
            checkInterval = 500;
        }
    }

    private void setRepeatCount(int repeat) {
        if (repeat >= 0) {
            repeatCount = repeat;
        } else {
            repeatCount = 0;
        }
    }

    private void setTickInterval(long tick) {
        // Values below 1000 are ignored, leaving both tickInterval and timeLeft at 1000.
        if (tick >= 1000) {
            tickInterval = tick;
            timeLeft = tick;
        }
    }

    /**
     * -1 means never; a non-negative value is ms from now, capped at Long.MAX_VALUE so the sum
     * cannot overflow; any other negative gives 0, which is already past, so start marks the
     * beacon expired.
     */
    private void setExpiry(long expiry) {
        if (expiry == noExpiryMarker) {
            expiryTime = Long.MAX_VALUE;
        } else if (expiry >= 0) {
            if (expiry > Long.MAX_VALUE - System.currentTimeMillis()) expiryTime = Long.MAX_VALUE;
            else expiryTime = System.currentTimeMillis() + expiry;
        } else {
            expiryTime = 0;
        }
    }

    /**
     * Acts only in INITIALISED or PAUSED; any other state just logs. Only the INITIALISED path
     * resets runCount.
     */
    protected synchronized void start() {

        switch (state) {
            case INITIALISED:
                runCount = 0;
                if (!isExpired()) {
                    startTimer(timeLeft);
                } else {
                    state = BeaconState.EXPIRED;
                    markExpired();
                }
                break;

            case PAUSED:
                if (!isExpired()) {
                    startTimer(timeLeft);
                } else {
                    state = BeaconState.EXPIRED;
                    markExpired();
                }
                break;

            default:
                Logger.d("BecnObj", "Beacon " + id + " start called with a not valid state");
                break;
        }
    }

    private void startTimer(long leftsec) {
        // Each timer lasts leftsec and ticks every checkInterval.
        timer = new CountDownTimer(leftsec, checkInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                lastTickTime = System.currentTimeMillis();
                // Expiry is checked on every tick, so a running beacon stops within about one
                // check interval of expiring.
                if (isExpired() && state != BeaconState.EXPIRED) {
                    Logger.d("BecnObj", "Beacon " + id + " onTick initialize " + millisUntilFinished + " ms leftCHECK interval system time" + lastTickTime);
                    state = BeaconState.EXPIRED;
                    markExpired();
                    timer.cancel();
                }
            }

            @Override
            public void onFinish() {
                Logger.d("BecnObj", "Beacon " + id + " finished");
                // URLs are sent only if the beacon has not expired when the period ends.
                if (expiryTime >= System.currentTimeMillis()) {
                    fireUrls();
                }

                timeLeft = 0;
                runCount++;

                // With repeatCount 2, periods 1 and 2 restart with a full tickInterval, and after
                // period 3 the state becomes COMPLETE.
                if (runCount < (repeatCount + 1)) {
                    startTimer(tickInterval);
                } else if (runCount == repeatCount + 1) {
                    state = BeaconState.COMPLETE;
                }
            }
        };
        timer.start();
        state = BeaconState.RUNNING;
    }

    //beacon has to be running
    synchronized void pause() {

        Logger.d("BecnObj", "Beacon " + id + " paused");
        // timeLeft was last updated at the previous tick, so the time since then is subtracted:
        // timeLeft 4000 with a pause 300 ms after the tick resumes with 3700.
        pauseElapsed = System.currentTimeMillis() - lastTickTime;

        if (state == BeaconState.RUNNING) {
            timer.cancel();

            if (pauseElapsed > 0) {
                timeLeft = timeLeft - pauseElapsed;
            }
            Logger.d("BecnObj", "cancelling timer with time left" + timeLeft + "SECONDS UNTIL PAUSE" + pauseElapsed);

            state = BeaconState.PAUSED;
            Logger.d("BecnObj", "Beacon " + id + " has run " + runCount + " times and shall last for " + timeLeft);
        }
    }

    /**
     * Works from any state; the null check covers a beacon whose timer never started.
     */
    synchronized void cancel() {
        if (timer != null) timer.cancel();
        state = BeaconState.CANCELLED;
    }

    /**
     * INITIALISED, RUNNING and PAUSED count as active.
     */
    boolean isActive() {
        boolean active = true;
        switch (state) {
            case CANCELLED:
                active = false;
                break;

            case COMPLETE:
                active = false;
                break;

            case EXPIRED:
                active = false;
                break;
        }
        return active;
    }

    private boolean isExpired() {
        // Expired only when expiryTime is strictly earlier than now.
        return !(expiryTime >= System.currentTimeMillis());
    }

    private void markExpired() {
        Logger.d("BecnObj", "Beacon " + id + " expired at " + System.currentTimeMillis());
    }

    /**
     * Each URL is sent without retries, once per finished period.
     */
    private void fireUrls() {
        for (int i = 0; i < urls.size(); i++) {
            new TrackerRequest(urls.get(i), false).send();
            Logger.d("BecnObj", "Beacon " + id + " time period complete: runCount " + runCount);
        }
    }
}
