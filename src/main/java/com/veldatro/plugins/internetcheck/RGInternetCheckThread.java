/*
 * Polls a list of URLs with HTTP HEAD requests on a background loop and reports reachability to
 * RGInternetConnectionUtil.updateInternetStatus. One static instance holds the configuration.
 * start creates it, copies the settings into it through updateConfigData, and launches a loop
 * thread. Each round of that loop starts a separate probe thread through checkInternetInThread and
 * then sleeps. Probe threads write the static fields isInternetAvailable, lastInternetStatus and
 * currentMillis, which the loop, isInternetConnected and RGInternetTime read without locking. stop
 * clears the running flag and drops the instance, so the loop ends after its current sleep.
 */
package com.veldatro.plugins.internetcheck;

import android.util.Log;

import com.veldatro.plugins.utilities.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

class RGInternetCheckThread {

    /**
     * Shared instance: createInstance builds it on demand, stop sets it back to null, and
     * updateConfigData writes settings only while it exists.
     */
    private static RGInternetCheckThread _instance;

    private String[] urlArray;
    private long updateIntervalInMillis;
    private long updateIntervalInMillisIfNotReachable;
    private int timeoutInMillis;
    /**
     * Volatile so that the false written by stop on another thread is seen by the loop thread.
     */
    private volatile boolean isThreadRunning;

    /**
     * Backoff state: while connected, the sleep grows by this amount, and the amount rises by 500
     * ms each round.
     */
    private long updateTimeIncrement;
    private long updateTimeInterval;

    private List<Integer> invalidStatusCodeList;

    /**
     * Static so that probe threads, the loop and static readers all share one result; it is
     * overwritten by every probe that has a URL list.
     */
    private static boolean isInternetAvailable;
    private static boolean lastInternetStatus;
    /**
     * Server time parsed from the header fields of the most recent HTTP response, set whatever the
     * status code was.
     */
    static long currentMillis;

    private RGInternetCheckThread() {
        //only one instance is needed
        Log.d("Log", "Called");
    }

    static RGInternetCheckThread createInstance() {
        if (_instance == null) {
            _instance = new RGInternetCheckThread();
        }
        return _instance;
    }

    /**
     * Only this early check runs on the caller's thread; run repeats the check because the flag is
     * set only once the new thread starts.
     */
    private void startThread() {
        if (isThreadRunning) {
            RGInternetConnectionUtil.printLog("RGInternetCheckThread.startThread->: thread is already running");
            return;
        }
        try {
            new Thread(getRunnable()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable getRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (isThreadRunning) {
                        RGInternetConnectionUtil.printLog("RGInternetCheckThread.getRunnable->Thread is already running");
                        return;
                    }
                    isThreadRunning = true;

                    // A non-null no-op callback, so periodic probes only update status and run
                    // nothing after it.
                    Runnable nullRunnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };

                    while (isThreadRunning) {
                        try {
                            checkInternetInThread(nullRunnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The probe runs on its own thread, so this usually reads the previous
                        // round's result. Example: base 10000 ms and increment 1500 ms give a
                        // sleep of 11500 ms; when offline, the sleep is the fixed unreachable
                        // interval.
                        updateTimeInterval = isInternetAvailable ? updateIntervalInMillis + updateTimeIncrement : updateIntervalInMillisIfNotReachable;
                        // Example with a base of 10000 ms: the sleeps go 10000, 10500, up to 20000
                        // and then 20500. After that the increment resets to 0 and the next sleep
                        // is 10000 again. Going offline also resets it.
                        updateTimeIncrement = (isInternetAvailable && updateTimeInterval <= (20000)) ? updateTimeIncrement + 500 : 0;

                        try {
                            RGInternetConnectionUtil.printLog("RGInternetCheckThread()->>updateTimeIntervals: " + updateTimeInterval + ", isConnected: " + isInternetAvailable);
                            Thread.sleep(updateTimeInterval);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only after stop has cleared the flag and the current sleep has
                    // ended.
                    isThreadRunning = false;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Returns at once after starting a probe thread. URLs are tried in order and the probe stops
     * at the first reachable one. The callback runs on that probe thread after the status is
     * updated, but only when a URL list is set.
     */
    void checkInternetInThread(Runnable onInternetCheckCallBack) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (urlArray == null)
                        return;

                    try {
                        boolean isConnected = false;

                        for (int i = 0; i < urlArray.length; i++) {
                            try {
                                isConnected = isInternetConnected(urlArray[i], timeoutInMillis);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (isConnected) {
                                break;
                            }
                        }

                        isInternetAvailable = isConnected;

                        // A change of status is sent once, while an offline result is sent again
                        // after every probe until a URL responds.
                        if (lastInternetStatus != isInternetAvailable || !isInternetAvailable) {
                            lastInternetStatus = isConnected;

                            RGInternetConnectionUtil.updateInternetStatus(isInternetAvailable);
                        }
                        if (onInternetCheckCallBack != null)
                            onInternetCheckCallBack.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            };

            new Thread(runnable).start();

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, including a timeout or a malformed URL, yields false. Since redirects are not
     * followed, a 3xx response counts as reachable unless its code is listed as invalid.
     */
    private boolean isInternetConnected(String URLName, int timeOutInMillis) {

        try {
            long startTime = System.currentTimeMillis();
            // Redirects are not followed, for this connection only.
            HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(timeOutInMillis);
            con.setReadTimeout(timeOutInMillis);
            con.setRequestMethod("HEAD");
            con.connect();
            // A response counts as connected unless its code is in invalidStatusCodeList; with no
            // list, any response code counts.
            boolean isConnected = !isHttpCodeInvalid(con.getResponseCode());
            currentMillis = Util.parseDateFromServerResponse(con.getHeaderFields());
            RGInternetConnectionUtil.printLog("RGInternetCheckThread.isInternetConnected()->>" + "TimeTakenInSec: " + ((System.currentTimeMillis() - startTime) / 1000f) + ", StatusCode: " + con.getResponseCode() + ", Url: " + URLName);
            return isConnected;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isHttpCodeInvalid(int responseCode) {
        return invalidStatusCodeList != null ? invalidStatusCodeList.contains(responseCode) : false;
    }

    /**
     * createInstance must come before updateConfigData, because updateConfigData ignores the
     * settings while no instance exists.
     */
    public static void start(RGInternetCheckConfig internetCheckConfig) {
        if (isAlreadyRunning()) {
            RGInternetConnectionUtil.printLog("RGInternetCheckThread.start()->>Already Running");
            return;
        }
        RGInternetCheckThread internetCheckThread = createInstance();
        updateConfigData(internetCheckConfig);
        internetCheckThread.startThread();
    }

    /**
     * configScript must be non-null, since toString is called on it first. The seconds are
     * converted to milliseconds, for example 5 s becomes 5000 ms. The backoff is reset, so the
     * next connected sleep starts again from the base interval.
     */
    public static void updateConfigData(RGInternetCheckConfig configScript) {
        RGInternetConnectionUtil.printLog("RGInternetCheckThread()->>updateConfigData: " + configScript.toString());
        if (_instance != null) {
            _instance.urlArray = configScript.getUrlArray();
            _instance.updateIntervalInMillis = configScript.getUpdateIntervalInSec() * 1000;
            _instance.updateIntervalInMillisIfNotReachable = configScript.getUpdateIntervalInSecIfNotReachable() * 1000;
            _instance.timeoutInMillis = configScript.getTimeOutInSec() * 1000;
            _instance.invalidStatusCodeList = configScript.invalidStatusCodeList;
            _instance.updateTimeInterval = 0;
            _instance.updateTimeIncrement = 0;
        }
    }

    /**
     * The loop thread keeps its own reference to the old instance, so it sees the cleared flag and
     * exits; a later start builds a fresh instance.
     */
    public static void stop() {
        try {
            if (_instance != null) {
                _instance.isThreadRunning = false;
                _instance = null;
            } else {
                RGInternetConnectionUtil.printLog("RGInternetCheckThread.stop()->>instance is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAlreadyRunning() {
        return _instance != null && _instance.isThreadRunning;
    }

    public static boolean isInternetConnected() {
        return isInternetAvailable;
    }
}
