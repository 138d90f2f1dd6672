/*
 * Walks the video and card cache folders of the current application id and deletes each entry last
 * modified more than seven days ago; a folder entry goes with everything inside it.
 */
package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;

import java.io.File;

/**
 * Deletes cached videos and cards older than a week.
 */
public class CacheCleaner {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long MAX_AGE = 7L * 24 * 60 * 60 * 1000;

    private final Context context;

    public CacheCleaner(Context context) {
        this.context = context;
    }

    public void clean() {
        String appId = AdManager.getInstance().getApplicationId();
        long now = System.currentTimeMillis();
        for (String folder : new String[]{FileUtils2.getVideoCacheDirectory(appId), FileUtils2.getCardCacheDirectory(appId)}) {
            File[] files = new File(FileUtils2.getDirectoryPath(context, folder)).listFiles();
            // listFiles gives null when the path cannot be listed, and that folder is then
            // skipped.
            if (files == null) continue;
            for (File f : files) {
                if (now - f.lastModified() > MAX_AGE) {
                    Logger.d("removing old cache file: " + f.getName());
                    FileUtils2.deleteFile(f);
                }
            }
        }
    }
}
