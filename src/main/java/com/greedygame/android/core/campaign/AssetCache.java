/*
 * Downloads lists of urls on a NetworkFactory background task, one at a time in order, and stops
 * at the first failure. Each body is written to a file named by the MD5 of its url. The
 * url-to-file map is a ConcurrentHashMap because the worker writes to it while other threads call
 * isDownloaded or getCachedUri. Progress and the final outcome are posted to the main thread
 * through the private Result interface, which download and downloadAssets adapt to their own
 * listener types. Entries are never removed from the map, so lookups also check that the file
 * still exists.
 */
package com.greedygame.android.core.campaign;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.greedygame.android.a.a.RequestException;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.network.NetworkFactory;
import com.greedygame.android.core.storage.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads asset urls into &lt;root&gt;/&lt;baseDir&gt;&lt;folder&gt;/&lt;md5(url)&gt;&lt;ext&gt; and remembers
 * where each url was saved. Results arrive on the main thread.
 */
public class AssetCache {

    public interface DownloadListener {
        void onDownloadProgress(String campaignSessionId, int total, int progress);

        void onDownloadSuccess(String campaignSessionId);

        void onDownloadError(String campaignSessionId, String type, @NonNull String reason);
    }

    public interface DownloadCallback {
        void onSuccess();

        void onFailure(@NonNull String errorMessage);
    }

    public static class AssetDownloaderBuilder {
        /**
         * baseDir is joined to each folder name with no separator, so "a/" plus "b" gives "a/b"; a
         * baseDir without a trailing slash merges into the folder name.
         */
        private String baseDir = "";

        public AssetDownloaderBuilder setBaseDir(String baseDir) {
            this.baseDir = baseDir;
            return this;
        }

        public AssetCache build() {
            return new AssetCache(baseDir);
        }
    }

    private final String baseDir;
    /**
     * Keyed by the exact url string; a url that is downloaded again points at the file saved last.
     */
    private final Map<String, File> files = new ConcurrentHashMap<>();

    private AssetCache(String baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * The file uri of a downloaded url, or an empty uri.
     */
    public Uri getCachedUri(String url) {
        return isDownloaded(url) ? Uri.fromFile(files.get(url)) : Uri.EMPTY;
    }

    public boolean isDownloaded(String url) {
        File file = files.get(url);
        return file != null && file.exists();
    }

    /**
     * Whether the url was downloaded into the folder; a file saved into another folder does not
     * count.
     */
    public boolean isDownloaded(String url, String folder) {
        File file = files.get(url);
        // File.equals compares paths, so the folder's current path must match the saved parent
        // exactly as written.
        return file != null && file.exists() && file.getParentFile().equals(dir(folder));
    }

    private File dir(String folder) {
        return new File(StorageManager.getInstance().getStorage().getRootDir(), baseDir + folder);
    }

    /**
     * Downloads the urls into the folder; the listener hears the progress, then success, or the
     * first failing url and its reason. All carry the session id.
     */
    public void download(final List<String> urls, String folder, final String sessionId, final DownloadListener listener) {
        fetch(urls, folder, new Result() {
            @Override
            public void progress(int done) {
                // total is the url count and done is the number of urls saved so far, e.g. 2 of 3.
                listener.onDownloadProgress(sessionId, urls.size(), done);
            }

            @Override
            public void done(String failedUrl, String reason) {
                // On failure, the failing url is passed as the listener's type argument.
                if (failedUrl == null) listener.onDownloadSuccess(sessionId);
                else listener.onDownloadError(sessionId, failedUrl, reason);
            }
        });
    }

    public void downloadAssets(List<String> urls, String folder, final DownloadCallback callback) {
        fetch(urls, folder, new Result() {
            @Override
            public void progress(int done) {
            }

            @Override
            public void done(String failedUrl, String reason) {
                // Only the reason reaches the callback; the failing url is not passed on.
                if (failedUrl == null) callback.onSuccess();
                else callback.onFailure(reason);
            }
        });
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public byte[] readFile(String path) {
        File file = new File(path);
        // A missing file has length 0 here, but opening it throws, so the result is null rather
        // than an empty array; if the file ends early, the loop stops at EOF and the rest of the
        // array stays zero.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return data;
        } catch (IOException e) {
            Logger.d("AstCache", "[ERROR] Cannot read " + path);
            return null;
        }
    }

    private interface Result {
        void progress(int done);

        void done(String failedUrl, String reason);
    }

    private void fetch(List<String> urlList, String folder, final Result result) {
        // Copied so that changes the caller makes to its list afterwards do not affect the running
        // download.
        final List<String> urls = new ArrayList<>(urlList);
        // The folder's directory is resolved on the calling thread, before the background task
        // starts.
        final File dir = dir(folder);
        final NetworkFactory factory = NetworkFactory.getInstance();
        factory.execute(new Runnable() {
            @Override
            public void run() {
                String failedUrl = null;
                String reason = null;
                // The condition stops at the first failure: later urls are not tried, and files
                // already saved stay on disk.
                for (int i = 0; i < urls.size() && failedUrl == null; i++) {
                    String url = urls.get(i);
                    try {
                        save(url, factory.request(url, null), dir);
                        // i + 1 is copied into a final local because the posted Runnable can
                        // capture only effectively final values.
                        final int done = i + 1;
                        factory.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                result.progress(done);
                            }
                        });
                    } catch (RequestException | IOException e) {
                        failedUrl = url;
                        // Some exceptions carry no message, so toString() supplies a non-null
                        // reason for the @NonNull parameters.
                        reason = e.getMessage() == null ? e.toString() : e.getMessage();
                    }
                }
                // Copied into finals for the Runnable; a null url means success to both adapters.
                final String url = failedUrl;
                final String why = reason;
                factory.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        result.done(url, why);
                    }
                });
            }
        });
    }

    private void save(String url, byte[] data, File dir) throws IOException {
        // The folder is created on first use; if it cannot be created, that url fails like a
        // network error.
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        String name = Uri.parse(url).getLastPathSegment();
        // Keeps the url's extension, e.g. ".png" for .../logo.png; a name with no dot, or with its
        // only dot at position 0 such as ".hidden", gets no extension.
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
        // Hashing the full url gives one name per url, so downloading a url again into the same
        // folder overwrites its old file.
        File file = new File(dir, StringUtils.getMd5Hash(url) + ext);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // Recorded only after the write completes; a failed write leaves the map unchanged for
        // this url.
        files.put(url, file);
    }
}
