/*
 * Holds one shared progress-bar view and attaches it to, or removes it from, the activity's
 * content layout. setImageAndLayoutForFrameProgressBar must be called first: it builds a
 * ProgressBarFrame sized to the screen from a comma-separated list of image names, and later calls
 * change nothing while that view exists. showProgressBar then adds the view on the UI thread,
 * places it and starts drawing, while hideProgressBar stops drawing and removes the view a little
 * later. The view's shouldDraw and isProgressBarRunning flags carry the state between these calls.
 */
package com.veldatro.plugins.progressbar;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.veldatro.plugins.progressbar.frame.ProgressBarFrame;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

/**
 * A simple manager class for RGProgressBarView
 */
public class ProgressBarManager implements RGDebugTags {
    /**
     * Static and shared by every caller; it stays null until images are set, which showProgressBar
     * and the query methods check.
     */
    private static RGProgressBarView progressBarView;

    public static void setImageAndLayoutForFrameProgressBar(final Context context, int numberOfFrames, String imageNames) {
        if (progressBarView == null) {
            RGPluginsLog.importantLog("RGProgressBar->ProgressBarFrameManager()->>Initializing ProgressBar View Start");
            // A null or empty list leaves the view null, so showProgressBar keeps logging that
            // images are missing; for example "a,b,c" gives three names.
            if(imageNames != null && imageNames.isEmpty() == false) {
                String imageNamesArray[] = imageNames.split(",");
                progressBarView          = new ProgressBarFrame(context, Util.getScreenWidth(context), Util.getScreenHeight(context), numberOfFrames, imageNamesArray);
            }
        }
    }


    public static void showProgressBar(final Context context, final String position, final int padding) {
        if (progressBarView == null) {
            RGPluginsLog.importantLog("RGProgressBar->Please set images first");
            return;
        }

        // Refuses a second start while the running flag is set.
        if (isProgressBarRunning()) {
            RGPluginsLog.importantLog("RGProgressBar->Progress Bar is already running");
            return;
        }

        RGPluginsLog.importantLog("RGProgressBar->Start Showing Progress bar");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Extract parent layout.
                ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                // The context must be an Activity, and view changes are made inside its UI-thread
                // runnable.
                ViewGroup parent    = (ViewGroup) decorView.findViewById(android.R.id.content);

                // Adding view to main activity
                if (parent.indexOfChild(progressBarView) < 0) {
                    parent.addView(progressBarView);
                }

                progressBarView.isProgressBarRunning = true;
                // The content layout's current width and height are passed so the frame is placed
                // within that area.
                progressBarView.resetPosition(position, padding, parent.getWidth(), parent.getHeight());
                progressBarView.drawProgressBar();    // Will start drawing progress bar
            }
        });
    }

    /**
     * Void function to clear the progressBar from Main Activity
     *
     * @param context the activity showing the progress bar
     */
    public static void hideProgressBar(Context context) {
        try {
            // A context that is not an Activity fails this cast, and the catch below prints the
            // stack trace.
            ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();

            if (progressBarView != null) {
                // Drawing stops at once, but the view is removed 100 ms later, unless it was shown
                // again by then.
                stopProgressBar();    // Will clear the progress bar drawing

                final ViewGroup layout = (ViewGroup) decorView.findViewById(android.R.id.content);
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The running-flag check keeps the view attached if showProgressBar ran
                        // again within the 100 ms delay.
                        if(layout != null && progressBarView != null && !progressBarView.isProgressBarRunning) {
                            layout.removeView(progressBarView);
                        }
                    }
                }, 100);

                // Cleared right away, so isProgressBarRunning returns false at once and a new show
                // can start before the delayed removal runs.
                progressBarView.isProgressBarRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop the progress bar drawing
     */
    private static void stopProgressBar() {
        // Reached only after the null check in hideProgressBar.
        progressBarView.shouldDraw = false;
    }

    /**
     * True once a frame view has been built; a null or empty image list leaves this false.
     */
    public static boolean isImagesAlreadyInitialized() {
        if(progressBarView != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * False when no view exists, so callers need not check for images first.
     */
    public static boolean isProgressBarRunning() {
        if(progressBarView != null) {
            return progressBarView.isProgressBarRunning;
        } else {
            return false;
        }
    }
}
