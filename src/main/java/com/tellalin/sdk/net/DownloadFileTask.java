/*
 * Downloads one file from a URL into a folder resolved by FileUtils2 and reports the saved path or
 * an error code to a DownloadListener. The transfer runs in doInBackground through downloadFile,
 * which follows redirect statuses by calling itself, reuses a file already on disk with the
 * expected length, and publishes progress every twentieth read. Failures return the failureMarker
 * string and leave the reason in errorCode. A partial wake lock taken in onPreExecute is released
 * in notifyResult, which both onPostExecute and onCancelled call; on failure it also deletes the
 * file at filePath.
 */
package com.tellalin.sdk.net;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.ErrorCode;
import com.tellalin.sdk.utils.ScreenDimensions;
import com.tellalin.sdk.utils.FileUtils2;
import com.tellalin.sdk.utils.CampaignUtils;
import com.tellalin.sdk.utils.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public final class DownloadFileTask extends BaseRequestTask<String> {

    /**
     * May be null; notifyResult then only logs the outcome.
     */
    private final DownloadListener resultDelegate;

    private final String url;

    private final String fileName;

    private final String folder;

    private PowerManager.WakeLock wakeLock;

    /**
     * Returned in place of a path on failure; notifyResult compares results against it to choose
     * between onSuccess and onFailure.
     */
    private final String failureMarker = "fileDownloadFailed";

    /**
     * Set next to each failure return and passed to onFailure; stays empty if nothing set it.
     */
    private String errorCode = "";

    /**
     * Filled only after a 200 response, so failures before that point leave it empty and
     * notifyResult deletes no file.
     */
    private String filePath = "";

    public DownloadFileTask(Context context, String url, String fileName, String folder, DownloadListener resultDelegate) {
        super(context);

        this.url = url;
        this.fileName = fileName;
        this.folder = folder;
        this.resultDelegate = resultDelegate;
    }

    /**
     * Returns the absolute path of the saved file, or failureMarker. The finally block closes the
     * streams and disconnects on every path, including the early returns.
     */
    private String downloadFile(String requestUrl) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        String fileDownloadResult = failureMarker;

        try {
            URL url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setInstanceFollowRedirects(true);

            urlConnection.connect();
            int statusCode = urlConnection.getResponseCode();
            // A redirect status that still reaches this point is handled by downloading the first
            // Location value in a nested call and returning its result; each nested call opens and
            // closes its own connection.
            if (NetworkUtils.isRedirect(statusCode)) {
                List<String> location = urlConnection.getHeaderFields().get("Location");
                Logger.i("Test Redirect header : " + location);

                fileDownloadResult = downloadFile(location.get(0));
            } else {
                int statusOk = HttpURLConnection.HTTP_OK;
                if (urlConnection.getResponseCode() != statusOk) {
                    Logger.e("failed to download file: " + this.url + ", response code is: " + urlConnection.getResponseCode() + ", message: " + urlConnection.getResponseMessage());

                    errorCode = ErrorCode.ERROR_SERVER.toString();
                    return failureMarker;
                }

                // Is -1 when the server sends no length; then an existing file never matches and
                // no progress is published.
                int fileLength = urlConnection.getContentLength();
                inputStream = urlConnection.getInputStream();

                filePath = FileUtils2.getDirectoryPath(context, folder) + "/" + this.fileName;
                File downloadFile = new File(filePath);
                // A file whose size equals the reported length is taken as complete and returned
                // without a transfer, e.g. a 52,000-byte file against Content-Length 52000; a file
                // of any other size is deleted and downloaded again.
                if (downloadFile.exists()) {
                    if (downloadFile.length() == fileLength) {
                        Logger.d("already downloaded: " + downloadFile.getAbsolutePath());
                        return downloadFile.getAbsolutePath();
                    } else if (!downloadFile.delete()) {
                        Logger.d("failed to delete file!");
                    }
                }

                // createNewFile returns false when the file still exists, e.g. after the delete
                // above failed, so that case ends as ERROR_CREATE_FILE.
                if (!downloadFile.createNewFile()) {
                    Logger.d("failed to create file to download!");
                    errorCode = ErrorCode.ERROR_CREATE_FILE.toString();
                    return failureMarker;
                }

                outputStream = new FileOutputStream(filePath);

                byte data[] = new byte[4096];
                long total = 0;

                int count;
                // Cancellation is checked once per read of at most 4096 bytes, so cancel() stops
                // the transfer within one chunk.
                while ((count = inputStream.read(data)) != -1) {
                    if (isCancelled()) {
                        inputStream.close();
                        Logger.d("download cancelled!");
                        errorCode = ErrorCode.ERROR_DOWNLOAD_CANCELLED.toString();
                        return failureMarker;
                    }

                    total += count;
                    if (fileLength > 0) {
                        double progress = total / (double) fileLength;
                        // progressCounter starts at 20, counts down and resets after reaching 0,
                        // so progress is published on reads 1, 21, 41 and so on; e.g. with 100,000
                        // bytes expected and 4,096 read, 0.04096 is published.
                        if (progressCounter == 20) publishProgress(progress);

                        progressCounter--;
                        if (progressCounter == 0) {
                            progressCounter = 20;
                        }
                    }

                    outputStream.write(data, 0, count);
                }

                Logger.d("downloaded: " + downloadFile.getAbsolutePath());
                fileDownloadResult = downloadFile.getAbsolutePath();
            }
        } catch (MalformedURLException e) {
            Logger.printStackTrace("MalformedURLException : failed to download file: " + this.url, e);
            errorCode = ErrorCode.ERROR_INVALID_URL.toString();
            return failureMarker;
        } catch (FileNotFoundException e) {
            errorCode = ErrorCode.ERROR_DOWNLOAD_INVALID_FILE.toString();
            Logger.printStackTrace("FileNotFoundException : failed to download file: " + this.url, e);
            return failureMarker;
        } catch (IOException e) {
            errorCode = ErrorCode.ERROR_CONNECTION.toString();
            Logger.printStackTrace("IOException: failed to download file: " + this.url, e);
            return failureMarker;
        } catch (Exception e) {
            errorCode = ErrorCode.ERROR_UNKNOWN.toString();
            Logger.printStackTrace("failed to download file: " + this.url, e);
            return failureMarker;
        } finally {
            // A failed close is ignored so that the disconnect below still runs.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return fileDownloadResult;
    }


    @Override
    protected String parseResponse(String response) {
        return toResult(response);
    }

    @Override
    protected String executeRequest(Void[] params) {
        // Sends the base request path to the streaming download instead of
        // NetworkUtils.sendRequest.
        return downloadInBackground(params);
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void updateProgress(Double... progress) {
        // Only the first published value is used; it is the fraction of the expected length read
        // so far.
        double progress1 = progress[0];
        if (resultDelegate != null) resultDelegate.onProgress(progress1);
    }

    @Override
    protected String getParameters() {
        return "";
    }

    protected String toResult(String response) {
        return response;
    }

    protected String downloadInBackground(Void... params) {
        return downloadFile(url);
    }

    @Override
    protected RequestMethodType getMethodType() {
        return RequestMethodType.GET;
    }

    /**
     * Runs on the main thread after both completion and cancellation, so it is the one place that
     * releases the wake lock and tells the listener.
     */
    protected void notifyResult(String result) {
        Logger.d("file: " + url + (failureMarker.equals(result) ? " failed to download!" : " successfully downloaded!"));

        // The lock exists only if onPreExecute had the WAKE_LOCK permission and a PowerManager.
        if (wakeLock != null && wakeLock.isHeld()) {
            Logger.d("wake-lock released!");
            wakeLock.release();
        }

        if (resultDelegate == null) {
            Logger.d("resultDelegate for DownloadFileTask not present, cannot notify result!");
        } else {
            if (failureMarker.equals(result)) {
                // Removes the partial or stale file so a later attempt starts fresh; a deletion
                // error is logged and onFailure is still called.
                try {
                    if (CampaignUtils.isNotEmpty(filePath)) {
                        File videoFile = new File(filePath);
                        if (videoFile.exists()) {
                            if (!videoFile.delete()) {
                                Logger.d("failed to delete file!");
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.printStackTrace("failed to delete file !", e);
                }
                resultDelegate.onFailure(errorCode);
            } else {
                resultDelegate.onSuccess(result);
            }
        }
    }

    /**
     * Starts the download on the shared thread pool, so it runs alongside other downloads.
     */
    public void start() {
        executeInParallel();
    }

    @Override
    protected String doInBackground(Void... params) {
        return downloadInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    @Override
    protected void onCancelled(String result) {
        // AsyncTask calls this instead of onPostExecute after cancel(); a null result means no
        // download result came back, so it is reported as a cancelled download.
        if (result == null) {
            errorCode = ErrorCode.ERROR_DOWNLOAD_CANCELLED.toString();
            result = failureMarker;
        }
        notifyResult(result);
    }

    @Override
    protected void onPreExecute() {
        Logger.d("attempting to acquire wake-lock...");
        // Without the WAKE_LOCK permission the download still runs, only without keeping the CPU
        // awake.
        if (ScreenDimensions.hasPermission(context, Manifest.permission.WAKE_LOCK)) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off; the class
                // name serves as the lock tag.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
                wakeLock.acquire();
            }
            Logger.d("wake-lock acquired!");
        } else {
            Logger.e("failed to acquire wake-lock, permission denied!");
        }
    }

    @Override
    protected void onProgressUpdate(Double... progress) {
        updateProgress(progress);
    }

    /**
     * Adds progress reports to the result callbacks; onSuccess gets the saved file's absolute path
     * and onFailure an ErrorCode string.
     */
    public interface DownloadListener extends ResultCallback<String, Object> {
        void onProgress(double progress);
    }

    /**
     * Countdown for progress throttling, shared by the whole download including nested redirect
     * calls.
     */
    private int progressCounter = 20;
}
