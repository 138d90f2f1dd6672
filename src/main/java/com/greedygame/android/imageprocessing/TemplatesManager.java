/*
 * Draws one square PNG per unit path for a mediated ad. prepare first downloads the icon through
 * the AssetInterface, or goes straight to rendering when there is no icon. render then runs on a
 * new thread: it decodes the cached icon, writes each path among unitPathMap's keys, and posts one
 * success or failure to the listener on the main thread. A failed download reports failure from
 * the download callback. An exception while drawing or writing goes to the CrashInterface before
 * the failure callback.
 */
package com.greedygame.android.imageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.greedygame.android.commons.bitmappool.GlideBitmapPool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws the unit images of a mediated ad: one SIZE x SIZE PNG per unit path (icon on top, title,
 * call-to-action below). The icon is downloaded first; a failed download calls
 * onTemplatePreparationFailed, an exception calls onCrash and then fails the preparation.
 */
public class TemplatesManager {

    public interface TemplateListener {
        void onTemplatePreparationSuccess();

        void onTemplatePreparationFailed(String reason);
    }

    /**
     * Width and height in pixels of every unit image; the icon box and the text positions are
     * derived from it.
     */
    static final int SIZE = 256;

    private final AssetInterface assetInterface;
    private final CrashInterface crashInterface;
    private final Map<String, String> unitPathMap;
    private final NativeAdAsset nativeAdAsset;
    private final TemplateListener templateListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TemplatesManager(Builder builder) {
        assetInterface = builder.assetInterface;
        crashInterface = builder.crashInterface;
        unitPathMap = builder.unitPathMap;
        nativeAdAsset = builder.nativeAdAsset;
        templateListener = builder.templateListener;
    }

    public void prepare() {
        final String icon = nativeAdAsset.getIcon();
        // Null and empty icons both produce images with text only.
        if (TextUtils.isEmpty(icon)) {
            render(null);
            return;
        }
        // The icon goes through the asset cache under the "templates" id, so render can read it
        // back by its cached path.
        assetInterface.downloadAssets(Collections.singletonList(icon), "templates", new AssetDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                render(icon);
            }

            @Override
            public void onDownloadFailed(String reason) {
                templateListener.onTemplatePreparationFailed("Template icon download failed: " + reason);
            }
        });
    }

    private void render(final String icon) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure = null;
                try {
                    Bitmap iconBitmap = null;
                    if (icon != null) {
                        byte[] data = assetInterface.readFile(assetInterface.getCachedPath(icon).getPath());
                        iconBitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                        // An icon that downloaded but cannot be read or decoded fails the whole
                        // preparation, and no image is written.
                        if (iconBitmap == null) failure = "Template icon not readable";
                    }
                    for (String path : unitPathMap.keySet()) {
                        // Once failure is set, nothing more is written. A throw from write jumps
                        // to the catch and leaves any files already written in place.
                        if (failure == null) write(path, iconBitmap);
                    }
                } catch (Exception e) {
                    // Catches any Exception from reading, decoding or writing, reports it, and
                    // then turns it into the failure reason.
                    crashInterface.onCrash(e);
                    failure = "Template preparation crashed: " + e;
                }
                final String reason = failure;
                // Callbacks go to the main thread whichever way render ended.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reason == null) templateListener.onTemplatePreparationSuccess();
                        else templateListener.onTemplatePreparationFailed(reason);
                    }
                });
            }
        }).start();
    }

    private void write(String path, Bitmap icon) throws Exception {
        // The bitmap is borrowed from the pool and handed back in the finally below once the PNG
        // is written.
        Bitmap unit = GlideBitmapPool.getBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(unit);
        canvas.drawColor(Color.WHITE);
        if (icon != null) {
            // The icon is scaled into a 128x128 box at SIZE 256: left 64, top 16, right 192,
            // bottom 144.
            canvas.drawBitmap(icon, null, new Rect(SIZE / 4, 16, SIZE * 3 / 4, SIZE / 2 + 16), null);
        }
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        text.setTextSize(24);
        text.setTextAlign(Paint.Align.CENTER);
        // The title baseline is centred at x 128, y 192. The call-to-action below sits at y 232,
        // which is 24 pixels above the bottom edge.
        canvas.drawText(String.valueOf(nativeAdAsset.getTitle()), SIZE / 2f, SIZE * 3 / 4f, text);
        text.setColor(Color.rgb(0, 100, 200));
        canvas.drawText(String.valueOf(nativeAdAsset.getCta()), SIZE / 2f, SIZE - 24, text);
        File file = new File(path);
        File dir = file.getParentFile();
        // Creates any missing parent folders and throws if that fails, which render reports as a
        // crash.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("Cannot create " + dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality 100 has no effect. A false return from compress becomes
            // an IOException.
            if (!unit.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new java.io.IOException("PNG not written: " + path);
        } finally {
            GlideBitmapPool.putBitmap(unit);
        }
    }

    public static class Builder {
        private Context context;
        private AssetInterface assetInterface;
        private CrashInterface crashInterface;
        private Map<String, String> unitPathMap = new HashMap<>();
        private NativeAdAsset nativeAdAsset;
        private TemplateListener templateListener;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder assetInterface(AssetInterface assetInterface) {
            this.assetInterface = assetInterface;
            return this;
        }

        public Builder crashInterface(CrashInterface crashInterface) {
            this.crashInterface = crashInterface;
            return this;
        }

        /**
         * Replaces the default empty map. With an empty map, render writes nothing and still
         * reports success.
         */
        public Builder unitPathMap(HashMap<String, String> unitPathMap) {
            this.unitPathMap = unitPathMap;
            return this;
        }

        public Builder nativeAdAsset(NativeAdAsset nativeAdAsset) {
            this.nativeAdAsset = nativeAdAsset;
            return this;
        }

        public Builder templateListener(TemplateListener templateListener) {
            this.templateListener = templateListener;
            return this;
        }

        public TemplatesManager build() {
            return new TemplatesManager(this);
        }
    }
}
