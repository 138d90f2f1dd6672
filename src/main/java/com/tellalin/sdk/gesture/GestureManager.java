/*
 * Runs timed gesture challenges over a host container. The gesture library and its images and
 * audio come from a downloaded zip extracted into the cache, and the JSON given to initGestures
 * lists items keyed by the countdown time at which each becomes available. The caller passes
 * remaining time to startGestureAt, which picks a matching item, starts its timeout timer and adds
 * an overlay: a WebView showing the gesture picture, a GestureOverlayView for input, and
 * background audio. A recognised stroke or the timeout settles the item once, shows a result image
 * and fires a tracker; after a short timer, stopGestureSession removes the overlay. setListener
 * must come before initGestures or any session, as those paths call the listener without a null
 * check.
 */
package com.tellalin.sdk.gesture;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.net.DownloadFileTask;
import com.tellalin.sdk.net.TrackerRequestTask;
import com.tellalin.sdk.utils.CampaignUtils;
import com.greedygame.android.core.campaign.CountDownTimer2;
import com.tellalin.sdk.utils.FileUtils2;
import com.tellalin.sdk.utils.StringUtils2;
import com.tellalin.sdk.utils.ZipExtractor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Task for managing ad gestures.
 * <p>
 * This task provides ability to display and handle ad-gestures.
 * To use it, first load the gesture library from a binary data url
 * using {@link GestureManager#initGestureLibrary(Context, String)},
 * and add a container using {@link GestureManager#setContainer(ViewGroup)}.
 * <p>
 * whenever gesture event occurs, one of following method will be invoked
 * in {@link GestureManager.GestureListener}:
 * <p>
 * {@link GestureManager.GestureListener#onInitialized()}
 * {@link GestureManager.GestureListener#onInitFailed(String)}
 * <p>
 * {@link GestureManager.GestureListener#onGestureStarted()}
 * {@link GestureManager.GestureListener#onGestureStopped()}
 * <p>
 * {@link GestureManager.GestureListener#onGestureSucceeded(String)}
 * {@link GestureManager.GestureListener#onGestureFailed(String)}
 */
@RequiresApi(api = Build.VERSION_CODES.DONUT)
public class GestureManager {

    /**
     * Set through setContainer; overlays are added to it and removed from it.
     */
    private ViewGroup parentContainer;

    /**
     * Null until the downloaded zip has been extracted; initGestures refuses to run without it.
     */
    private GestureLibrary gestureLibrary;

    private WebView webView;

    /**
     * Set by destroyWebView; while it is true, destroyWebView skips its teardown.
     */
    private boolean webViewDestroyed;

    private GestureListener listener;

    private MediaPlayer mediaPlayer;

    private RelativeLayout gestureLayout;

    /**
     * Sent with each tracker request.
     */
    private String sessionId;

    /**
     * Pending items keyed by the start time parsed from the JSON keys; an item is removed when
     * picked, so each runs at most once.
     */
    private Hashtable<Long, GestureItem> gestureItems;

    /**
     * Items whose session has ended, keyed by the same id.
     */
    private Hashtable<Long, GestureItem> completedItems;

    /**
     * Item currently shown; null between sessions, which turns recognition and result handling
     * into no-ops.
     */
    private GestureItem activeItem;

    /**
     * The single live timer: the timeout timer during a challenge, then a 1000 ms closing timer
     * after a result. Replacing the timer or setting it to null makes onMainThread drop work still
     * queued from the old one.
     */
    private CountDownTimer2 timer;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The timer's callbacks come on its own thread; their view work runs on the main thread, and
     * only while that timer is still the current one.
     */
    private void onMainThread(final CountDownTimer2 from, final Runnable work) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (timer == from) work.run();
            }
        });
    }

    private GestureOverlayView createGestureOverlay(Context context, OnGesturePerformedListener listener) {
        GestureOverlayView gestureOverlay = new GestureOverlayView(context);
        // Event interception is on and gestures may span several strokes before one is handed to
        // the listener.
        gestureOverlay.setEventsInterceptionEnabled(true);
        gestureOverlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        gestureOverlay.setOrientation(GestureOverlayView.ORIENTATION_VERTICAL);
        gestureOverlay.addOnGesturePerformedListener(listener);
        return gestureOverlay;
    }

    private WebView createWebView(Context context) {
        // Transparent and not focusable in touch mode; it only shows pictures beneath the overlay
        // that is stacked above it.
        WebView webView = new WebView(context);
        webView.setFocusableInTouchMode(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        return webView;
    }

    /**
     * Each JSON key must parse as a long and becomes both the id and the map key; a non-numeric
     * key throws out to initGestures, which reports init failure. Values that are not objects are
     * skipped, missing strings become empty, and tmot defaults to 5000 ms.
     */
    private Hashtable<Long, GestureItem> parseGestureItems(JSONObject object) {
        Hashtable<Long, GestureItem> gestureItemHashTable = new Hashtable<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject gestureObject = object.optJSONObject(key);
            if (gestureObject != null) {
                GestureItem gestureItem = new GestureItem();
                gestureItem.id = Long.parseLong(key);
                gestureItem.atp = gestureObject.optString("atp");
                gestureItem.message = gestureObject.optString("msg");
                gestureItem.timeoutMillis = gestureObject.optLong("tmot", 5000);
                gestureItem.successTracker = gestureObject.optString("success_tracker");
                gestureItem.failureTracker = gestureObject.optString("failure_tracker");
                gestureItemHashTable.put(gestureItem.id, gestureItem);
            }
        }
        return gestureItemHashTable;
    }

    // result: 0 = failed, 1 = succeeded
    private void handleGestureResult(int result) {
        // Acts only on a pending item (result -1), so repeated timeout ticks or a late stroke
        // cannot settle it twice; with no WebView nothing happens.
        if (activeItem != null && activeItem.result == -1 && webView != null) {
            String destPath = webView.getContext().getCacheDir() + "/pkt_gestures";
            activeItem.result = result;
            String tracker = null;
            if (activeItem.result == 0) {
                loadGestureImage(webView, destPath + "/gestures_data/wrong.gif");
                tracker = activeItem.failureTracker;
                listener.onGestureFailed(activeItem.atp);
            } else if (activeItem.result == 1) {
                loadGestureImage(webView, destPath + "/gestures_data/banana.gif");
                tracker = activeItem.successTracker;
                listener.onGestureSucceeded(activeItem.atp);
            }
            // Only the tracker matching the result is fired, and only if it is a valid URL.
            if (CampaignUtils.isValidUrl(tracker)) {
                new TrackerRequestTask(webView.getContext(), tracker, sessionId).execute();
            }
            // Replacing the timer makes onMainThread drop anything the timeout timer still has
            // queued.
            timer.cancel();
            //listen atleast one or more timer intervals to display
            // last success or fail image.
            timer = new CountDownTimer2(1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    onMainThread(this, new Runnable() {
                        @Override
                        public void run() {
                            stopGestureSession();
                        }
                    });
                }
            };
            timer.start();
        }
    }

    /**
     * Only the best prediction counts (GestureLibrary returns them sorted by score), and only with
     * a score above 1.0. Weaker or empty results are ignored, and the item runs on to its timeout.
     * A confident match of a different gesture counts as a failure.
     */
    private void recognizeGesture(Gesture gesture) {
        if (activeItem == null) {
            Logger.e("no active gesture, failed to process!");
        } else {
            ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
            if (predictions.size() > 0) {
                double score = predictions.get(0).score;
                if (score > 1.0) {
                    final String gesture_name = predictions.get(0).name;
                    if (activeItem.atp.equalsIgnoreCase(gesture_name)) {
                        handleGestureResult(1);
                    } else {
                        handleGestureResult(0);
                    }
                }
            }
        }
    }

    /**
     * Stops content and clients, loads a blank page and pauses before dropping children and the
     * drawing cache; destroy() itself is called only on API levels above KITKAT.
     */
    private void destroyWebView(WebView mWebView) {
        if (mWebView != null && !webViewDestroyed) {
            mWebView.clearHistory();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.loadUrl("about:blank");
            mWebView.onPause();

            mWebView.removeAllViews();
            mWebView.destroyDrawingCache();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mWebView.destroy();
            }
            webView = null;
            webViewDestroyed = true;
        }
    }

    private void loadGestureImage(WebView webView, String fileName) {
        webView.loadDataWithBaseURL("file:///", "<html><body> <table width='100%' height='100%'> <tr> <td align='center' valign='center'> <img src='" + fileName + "'> </td> </tr> </table></body></html>", "text/html", null, null);
    }

    /**
     * Example: with timeoutMillis 7000, every tick that reports 1000 ms or less remaining posts a
     * failure. Only the first one takes effect, because it settles the item and replaces this
     * timer. onFinish stops the session unless a result has already replaced this timer.
     */
    private void startTimeout(final GestureItem item) {
        timer = new CountDownTimer2(item.timeoutMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished <= 1000) {
                    onMainThread(this, new Runnable() {
                        @Override
                        public void run() {
                            handleGestureResult(0);
                        }
                    });
                }
            }

            public void onFinish() {
                onMainThread(this, new Runnable() {
                    @Override
                    public void run() {
                        stopGestureSession();
                    }
                });
            }
        };
        timer.start();
    }

    /**
     * An item matches when millisUntilFinished lies in [key, key + timeoutMillis + 2000). Example:
     * key 10000 with tmot 5000 gives the window 10000..16999, and the chosen item's timeoutMillis
     * becomes 7000. The match is removed so it cannot start again; when several windows match,
     * Hashtable enumeration order decides the winner.
     */
    private GestureItem findItemForTime(long millisUntilFinished) {

        if (gestureItems == null || gestureItems.size() < 1) {
            return null;
        }
        Enumeration<Long> keys = gestureItems.keys();
        while (keys.hasMoreElements()) {
            long gestureTime = keys.nextElement();
            GestureItem gestureItem = gestureItems.get(gestureTime);
            long extendedTimeOut = gestureItem.timeoutMillis + 2000;
            if ((millisUntilFinished >= gestureTime) && (millisUntilFinished < (gestureTime + extendedTimeOut))) {
                gestureItem.timeoutMillis = extendedTimeOut;
                gestureItems.remove(gestureTime);
                return gestureItem;
            }
        }
        return null;
    }

    /**
     * Even with no active item it notifies the listener and tears down whatever timer, overlay and
     * player remain.
     */
    public void stopGestureSession() {
        if (activeItem != null) {
            completedItems.put(activeItem.id, activeItem);
            activeItem = null;
        }
        listener.onGestureStopped();
        cancelTimer();
        removeGestureOverlay();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Builds at most one overlay at a time, and a call while gestureLayout exists is only logged.
     * Both layers fill the container, with the WebView beneath the GestureOverlayView; an existing
     * WebView is reused.
     */
    private void attachGestureOverlay(GestureItem activeItem) {
        //check if listener is already added.
        if (gestureLayout != null) {
            Logger.i("attachGestureListenerWithItem: listener is already added!");
        } else if (parentContainer == null || parentContainer.getContext() == null) {
            Logger.e("attachGestureListenerWithItem: parent or context not available!");
        } else {
            gestureLayout = new RelativeLayout(parentContainer.getContext());
            parentContainer.addView(gestureLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            if (webView == null) {
                webView = createWebView(parentContainer.getContext());
                gestureLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            String destPath = webView.getContext().getCacheDir() + "/pkt_gestures";
            // The picture is named after the item's atp value; for example, atp "circle" loads
            // gestures_data/circle.gif from the extracted zip.
            loadGestureImage(webView, destPath + "/gestures_data/" + activeItem.atp + ".gif");
            GestureOverlayView overlayView = createGestureOverlay(parentContainer.getContext(), new OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    recognizeGesture(gesture);
                }
            });
            gestureLayout.addView(overlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            //play background audio
            try {
                // Any earlier player is released first. An IOException, such as a missing audio
                // file, is only logged and leaves the overlay without sound.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(destPath + "/gestures_data/bg_humm.mp3");
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void removeGestureOverlay() {
        if (gestureLayout == null) {
            Logger.i("removeGestureListener: listener is not added!");
        } else if (parentContainer == null) {
            Logger.i("removeGestureListener: parent is not available!");
        } else {
            // The WebView is taken out and destroyed before the layout leaves the container; its
            // reference is cleared so the next overlay creates a fresh one.
            gestureLayout.removeView(webView);
            destroyWebView(webView);
            webView = null;
            parentContainer.removeView(gestureLayout);
            gestureLayout = null;
        }
    }

    /**
     * This method will start listening for the gesture scheduled
     * at the provided time, if there is one.
     * If gesture not succeed or failed within its timeout,
     * it reports failure.
     * The overlay is shown only if gesture is initialized
     * and added to container {@link GestureManager#setContainer(ViewGroup)}.
     *
     * @param millisUntilFinished {@link Long}
     */
    public void startGestureAt(long millisUntilFinished) {
        // The timeout starts before the overlay is attached, so if no container is set the item
        // still ends through the timer's onFinish.
        GestureItem activeItem = findItemForTime(millisUntilFinished);
        if (activeItem != null) {
            if (listener != null) {
                Logger.i("IMMERSIONlistening for gesture: " + activeItem.atp);
                listener.onGestureStarted();
            }
            this.activeItem = activeItem;
            startTimeout(this.activeItem);
            attachGestureOverlay(this.activeItem);
        }
    }

    /**
     * Method to initialize gesture library.
     * This method can be override if we want to load gesture library from
     * predefined source. By default it downloads binary data from
     * provided url and extract zip.
     * <p>
     * Failures to download or to load the library are only logged.
     * </p>
     */
    public void initGestureLibrary(Context mContext, String zipUrl) {
        // The zip is saved as pkt_gestures_data.zip and extracted under cacheDir/pkt_gestures, the
        // same base path that the image and audio paths use.
        final String destPath = mContext.getCacheDir() + "/pkt_gestures";
        DownloadFileTask fileTask = new DownloadFileTask(mContext, zipUrl, "pkt_gestures_data.zip", "", new DownloadFileTask.DownloadListener() {
            public void logLibraryInitFailure(String msg) {
                Logger.e("failed to initialize library!");
            }

            public void loadLibraryFromZip(String zipfile) {
                ZipExtractor extractor = new ZipExtractor(zipfile, destPath);
                try {
                    extractor.extract();
                    // The library file is gestures_data/gestures inside the extracted tree.
                    gestureLibrary = GestureLibraries.fromFile(destPath + "/gestures_data/gestures");

                    if (!gestureLibrary.load()) {
                        Logger.e("failed to load gesture library!");
                    }
                } catch (Exception e) {
                    Logger.printStackTrace("failed to load gesture library!", e);
                }
                // The zip is deleted whether or not extraction and loading worked.
                File fFile = new File(zipfile);
                if (fFile.exists()) {
                    FileUtils2.deleteFile(fFile);
                }
            }

            @Override
            public void onSuccess(Object result) {
                loadLibraryFromZip(((String) result));
            }

            @Override
            public void onFailure(Object result) {
                logLibraryInitFailure(((String) result));
            }

            @Override
            public void onProgress(double percentageProgress) {
            }
        }
        );
        fileTask.execute();
    }

    /**
     * Method to set container where on which we will listen for gestures.
     * <p>
     * NOTE: It should not be null.
     * <p>
     * also note that we should not update this container once it initialized.
     *
     * @param container target where we will listen for gestures.
     */
    public void setContainer(ViewGroup container) {
        parentContainer = container;
    }

    /**
     * Method to set gesture listener to listen gesture-events.
     * It should not be null.
     *
     * @param listener {@link GestureListener}
     */
    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * Method to initialize gestures with json data.
     * gesture library should be loaded already, otherwise
     * onInitFailed is invoked.
     *
     * @param data json data holding the gestures
     */
    public void initGestures(String data, String sessionId) {
        // Calls load() again, which rereads the library file, so a library whose file could not be
        // read is rejected here too.
        if (gestureLibrary == null || !gestureLibrary.load()) {
            listener.onInitFailed("gesture library in not loaded, failed to init gestures!");
        } else {
            // Empty data returns without any listener call.
            if (StringUtils2.isNotEmpty(data)) {
                //parse data.
                try {
                    JSONObject aPerJsonObject = new JSONObject(data);
                    aPerJsonObject = aPerJsonObject.optJSONObject("gt");
                    // Without a "gt" object, the previous items and completed items stay as they
                    // were, and onInitialized is still reported.
                    if (aPerJsonObject != null) {
                        gestureItems = parseGestureItems(aPerJsonObject);
                        completedItems = new Hashtable<>();
                    }
                    this.sessionId = sessionId;
                    listener.onInitialized();
                } catch (Throwable e) {
                    Logger.printStackTrace(e);
                    listener.onInitFailed("failed to initialize gestures!");
                }
            }
        }
    }

    /**
     * True from a successful startGestureAt match until stopGestureSession.
     */
    public boolean isGestureActive() {
        return (activeItem != null);
    }


    /**
     * result is -1 while pending, 0 when failed and 1 when succeeded. id is the start time taken
     * from the JSON key, and timeoutMillis gains 2000 ms when the item is picked.
     */
    private class GestureItem {
        long id;
        String atp;

        long timeoutMillis;

        String message;

        String successTracker;

        String failureTracker;

        int result = -1;
    }

    /**
     * {@link GestureManager} will trigger one of following method once
     * gesture even occurs.
     * <p>
     * onInitialized()
     * onInitFailed()
     * <p>
     * onGestureStarted()
     * onGestureStopped()
     * <p>
     * onGestureSucceeded()
     * onGestureFailed()
     */
    public interface GestureListener {

        void onGestureStarted();

        void onGestureStopped();

        void onInitialized();

        void onGestureSucceeded(String gesture);

        void onGestureFailed(String gesture);

        void onInitFailed(String msg);

    }
}
