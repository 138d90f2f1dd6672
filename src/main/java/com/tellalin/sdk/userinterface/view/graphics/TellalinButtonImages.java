/*
 * Decodes the overlay icons from the SDK's drawables on each call, using the application context
 * held by AdManager; nothing is cached, so every getter makes a new decode. The progress ring is
 * built here too, with a 3 dp stroke.
 */
package com.tellalin.sdk.userinterface.view.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.R;
import com.tellalin.sdk.utils.CampaignUtils;

/**
 * Icons of the video overlay, decoded from the SDK's drawables with the SDK's application
 * context; null until setTellalinConfig has given one.
 */
public final class TellalinButtonImages {
    private TellalinButtonImages() {
    }

    private static Bitmap decode(int id) {
        Context context = AdManager.getInstance().getApplicationContext();
        // A missing context makes every getter return null instead of throwing, so callers must
        // handle an absent icon.
        return context == null ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    public static Bitmap getSkipBitmap() {
        return decode(R.drawable.tellalin_skip);
    }

    public static Bitmap getMuteBitmap() {
        return decode(R.drawable.tellalin_mute);
    }

    public static Bitmap getClickThroughBitmap() {
        return decode(R.drawable.tellalin_click_through);
    }

    public static Bitmap getBrandingBitmap() {
        return decode(R.drawable.tellalin_branding);
    }

    public static Bitmap getTriggerInfoBitmap() {
        return decode(R.drawable.tellalin_trigger_info);
    }

    public static Bitmap getIcon360Bitmap() {
        return decode(R.drawable.tellalin_icon_360);
    }

    public static Drawable createProgressDrawable(Context context) {
        // The stroke width comes from the context passed in, not from the application context.
        return new TellalinCircularProgressDrawable(CampaignUtils.dpToPx(context, 3));
    }
}
