/*
 * Runs the SDK's network work through one shared instance that holds a four-thread pool for
 * background tasks and a handler that posts back to the main thread. Callers build a URL with
 * endpoint, pass a task to execute, call the blocking request inside that task, and deliver any
 * callback with postToMain. EventTracker will not send events until init has been called with a
 * Context, because isInitialized reports whether init has run. request itself never reads the
 * context.
 */
package com.greedygame.android.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.greedygame.android.a.a.RequestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's HTTP requests on its own threads. Every SDK endpoint hangs off one base URL: the
 * system property greedygame_base_url, else DEFAULT_BASE_URL.
 */
public class NetworkFactory {

    public static final String BASE_URL_PROPERTY = "greedygame_base_url";
    public static final String DEFAULT_BASE_URL = "https://api.greedygame.invalid/v1";

    private static final int TIMEOUT_MS = 15000;

    private static final NetworkFactory instance = new NetworkFactory();

    /**
     * The pool is fixed at four threads, so further tasks wait in its queue and a slow request
     * delays later ones.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static NetworkFactory getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held.
        this.context = context.getApplicationContext();
    }

    public boolean isInitialized() {
        return context != null;
    }

    public String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Drops one trailing slash so that endpoint paths, which begin with a slash, join cleanly:
        // ".../v1/" plus "/init" gives ".../v1/init".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * The base URL with the endpoint path, e.g. "/init".
     */
    public String endpoint(String path) {
        return getBaseUrl() + path;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Sends the request on the calling thread. A JSON body makes it a POST. Returns the body of
     * a 2xx answer; anything else throws.
     */
    public byte[] request(String url, String jsonBody) throws RequestException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 15 seconds, and the read limit applies to each wait for data, not to
            // the whole download.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (jsonBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(jsonBody.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Only 2xx answers pass: a 204 returns an empty array, while a 304 or 404 throws.
            if (code < 200 || code > 299) {
                throw new RequestException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            in.close();
            return body.toByteArray();
        } catch (IOException | RuntimeException e) {
            // Wraps I/O and runtime failures, such as a malformed URL, into RequestException with
            // the URL in the message, so callers catch one type.
            throw new RequestException(e.getClass().getSimpleName() + ": " + e.getMessage() + " for " + url, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
