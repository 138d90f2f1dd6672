package com.veldatro.plugins.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

import com.veldatro.plugins.utilities.RGPluginsLog;

/**
 * Subclasses supply the frames, the drawing and the position reset; this class holds the shared
 * position and state fields.
 */
abstract public class RGProgressBarView extends View {
    // Dimension scale factor
    private static float scaleFactorForWidth, scaleFactorForHeight;

    public int bitmapLeft, bitmapTop;
    public float progressBarCenterX, progressBarCenterY;
    public volatile boolean shouldDraw, isProgressBarRunning;
    public int padding = 5;

    protected Paint paintBitmap;

    public RGProgressBarView(Context context, int currentDeviceWidthInPixels, int currentDeviceHeightInPixels) {
        super(context);

        // Width is scaled against a 1080 base: a 2160-pixel screen gives 2.0, and a 540-pixel
        // screen gives 0.5.
        scaleFactorForWidth  = getScaleFactorWidth(context, 1080, currentDeviceWidthInPixels);
        scaleFactorForHeight = getScaleFactorHeight(context, 720, currentDeviceHeightInPixels);

        // Initializing paint
        paintBitmap = new Paint();
        paintBitmap.setDither(true);
        paintBitmap.setAntiAlias(true);
        paintBitmap.setFilterBitmap(true);
    }

    /**
     * Check the scale height from base resolution
     */
    protected float getScaleFactorHeight(Context context, int baseDeviceHeightInPixels, int currentDeviceHeightInPixels) {
        return currentDeviceHeightInPixels*1.0f / baseDeviceHeightInPixels;
    }

    /**
     * Check the scale width from base resolution
     */
    protected float getScaleFactorWidth(Context context, int baseDeviceWidthInPixels, int currentDeviceWidthInPixels) {
        return currentDeviceWidthInPixels*1.0f / baseDeviceWidthInPixels;
    }

    /**
     * Uses the static factors, which are only set once a view has been constructed.
     */
    public static float getScaledHeight(float value) {
        return value * scaleFactorForHeight;
    }

    public static float getScaledWidth(float value) {
        return value * scaleFactorForWidth;
    }


    /**
     * Set the left padding and the top padding according to the position
     *
     * @param imageBitmap bitmap for set position.
     * @param position    position of the progress bar image around the screen
     * @param padding     left top padding from window
     */
    public void setPosition(Bitmap[] imageBitmap, String position, int padding, int screenWidth, int screenHeight) {
        if(imageBitmap != null) {
            // NOTE: The width and padding is same for all the frames
            for(int frame = 0; frame < imageBitmap.length; frame++) {
                setPosition(imageBitmap[frame], position, padding, screenWidth, screenHeight);
            }
        }
    }

    /**
     * Set the left padding and the top padding according to the position
     *
     * @param imageBitmap bitmap for set position.
     * @param position    position of the progress bar image around the screen
     * @param padding     left top padding from window
     */
    public void setPosition(Bitmap imageBitmap, String position, int padding, int screenWidth, int screenHeight) {
        if(imageBitmap == null) {
            RGPluginsLog.d("RGProgressBar->setPosition->>bitmap is null, returning");
            return;
        }

        RGPluginsLog.d("Progress Bar Position: " + position + ", Padding: " + padding);
        // Matching ignores case. An unknown position leaves the previous coordinates unchanged,
        // and a null position throws.
        switch (position.toLowerCase()) {
            case "center":
                // Example: a 1080 by 720 screen with a 200 by 100 bitmap gives left 440 and top
                // 310.
                bitmapLeft = (screenWidth / 2) - (imageBitmap.getWidth() / 2);
                bitmapTop  = (screenHeight / 2) - (imageBitmap.getHeight() / 2);
                break;

            case "left_top":
                bitmapLeft = padding;
                bitmapTop  = padding;
                break;

            case "left_bottom":
                bitmapLeft = padding;
                bitmapTop  = screenHeight - imageBitmap.getHeight() - padding;
                break;

            case "right_top":
                // Example: a 1080 screen width, a 200 bitmap width and padding 5 give left 875.
                bitmapLeft = screenWidth - imageBitmap.getWidth() - padding;
                bitmapTop  = padding;
                break;

            case "right_bottom":
                bitmapLeft = screenWidth - imageBitmap.getWidth() - padding;
                bitmapTop  = screenHeight - imageBitmap.getHeight() - padding;
                break;
        }
    }

    /**
     * Method needs to be define and Draw progress bar drawable
     */
    abstract public void drawProgressBar();

    /**
     * Reset the position
     */
    abstract public void resetPosition(String position, int padding, int screenWidth, int screenHeight);
}
