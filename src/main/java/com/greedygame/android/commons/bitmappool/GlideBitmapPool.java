package com.greedygame.android.commons.bitmappool;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool of reusable bitmaps for the templates, bounded by a size in bytes.
 */
public class GlideBitmapPool {

    private static int maxSize;
    private static final List<Bitmap> pool = new ArrayList<>();

    public static synchronized void initialize(int maxSizeBytes) {
        maxSize = maxSizeBytes;
        pool.clear();
    }

    /**
     * A pooled mutable bitmap of the size and config, or a new one.
     */
    public static synchronized Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        for (Bitmap bitmap : pool) {
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                pool.remove(bitmap);
                bitmap.eraseColor(0);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    public static synchronized void putBitmap(Bitmap bitmap) {
        int size = 0;
        for (Bitmap b : pool) size += b.getByteCount();
        if (bitmap.isMutable() && size + bitmap.getByteCount() <= maxSize) {
            pool.add(bitmap);
        } else {
            bitmap.recycle();
        }
    }
}
