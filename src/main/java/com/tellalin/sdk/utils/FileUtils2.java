/*
 * Builds the SDK's cache layout: a "tellalin_" + application id folder under the app's files
 * directory, with videos and cards subfolders, and file names of the form prefix + "_" + last URL
 * path segment. cachedFile looks in the videos folder first and then in the cards folder, and
 * getCachedUrl turns its result into a local path or falls back to the remote URL. Folders are
 * created when their path is first requested, and deleteFile removes a directory depth first.
 */
package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.exceptions.TellalinException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the SDK keeps downloaded files: folders under the app's files directory, named from the
 * application id; file names from the URL's last path segment with a prefix.
 */
public final class FileUtils2 {
    private FileUtils2() {
    }

    public static String getFolderName(String appId) {
        return "tellalin_" + appId;
    }

    public static String getVideoCacheDirectory(String appId) {
        return getFolderName(appId) + "/videos";
    }

    public static String getCardCacheDirectory(String appId) {
        return getFolderName(appId) + "/cards";
    }

    /**
     * e.g. ("http://h/a/b.mp4?x=1", "net") gives "net_b.mp4".
     */
    public static String getFileName(String url, String prefix) {
        // A null URL gives just prefix + "_".
        String name = url == null ? "" : url;
        int q = name.indexOf('?');
        if (q >= 0) name = name.substring(0, q);
        // Characters other than letters, digits, dot, underscore and hyphen become "_", so "a
        // b.mp4" becomes "a_b.mp4"; a URL ending in "/" gives an empty segment.
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return prefix + "_" + name;
    }

    public static String getCacheFileName(String url, String networkName) {
        return getFileName(url, networkName);
    }

    /**
     * Absolute path of folder under the app's files directory, created if missing.
     */
    public static String getDirectoryPath(Context context, String folder) {
        File dir = new File(context.getFilesDir(), folder);
        // A failed mkdirs is not reported, and the path is returned anyway.
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getCacheDirectoryPath(Context context, String folder) {
        return getDirectoryPath(context, folder);
    }

    /**
     * Whether the file for url is in the application's folder.
     */
    public static boolean isFileAvailable(Context context, String url, String prefix) {
        String folder = getFolderName(AdManager.getInstance().getApplicationId());
        // Looks directly in the application folder, not in its videos or cards subfolders.
        return new File(getDirectoryPath(context, folder), getFileName(url, prefix)).exists();
    }

    private static File cachedFile(Context context, String url, String networkName) {
        String appId = AdManager.getInstance().getApplicationId();
        String name = getCacheFileName(url, networkName);
        File video = new File(getDirectoryPath(context, getVideoCacheDirectory(appId)), name);
        // When no video exists, the cards-folder file is returned even if it is missing too, so
        // callers check exists().
        if (video.exists()) return video;
        return new File(getDirectoryPath(context, getCardCacheDirectory(appId)), name);
    }

    public static boolean isFileCached(Context context, String url, String networkName) {
        return cachedFile(context, url, networkName).exists();
    }

    /**
     * The local path of the cached copy of url, else url itself; with mustBeCached a missing copy
     * throws.
     */
    public static String getCachedUrl(Context context, String url, String campaignId, boolean mustBeCached, String networkName) throws TellalinException {
        File f = cachedFile(context, url, networkName);
        if (f.exists()) return f.getAbsolutePath();
        // Throws only when the copy is missing and mustBeCached is set.
        if (mustBeCached) throw new TellalinException("file of campaign " + campaignId + " is not cached: " + url);
        return url;
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Children are deleted first because File.delete fails on a non-empty directory.
            if (children != null) for (File c : children) deleteFile(c);
        }
        return file.delete();
    }

    public static boolean copy(File src, File dst) {
        // try-with-resources closes both streams even when a read or write fails; any failure
        // returns false and may leave dst partly written.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
