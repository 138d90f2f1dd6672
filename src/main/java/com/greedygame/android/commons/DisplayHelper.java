package com.greedygame.android.commons;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class DisplayHelper {

    private static DisplayMetrics metrics;

    /**
     * Keeps the activity's display metrics for the templates and frames; a null activity keeps
     * the last ones.
     */
    public static void saveMetrics(Activity activity) {
        if (activity != null) {
            metrics = activity.getResources().getDisplayMetrics();
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A black backdrop colour with the given opacity (0 to 1, clamped), e.g. 0.5 gives #80000000.
     */
    public static int getOpacityHexColor(float opacity) {
        int alpha = Math.round(Math.max(0f, Math.min(1f, opacity)) * 255);
        return Color.parseColor(String.format("#%02X000000", alpha));
    }
}
