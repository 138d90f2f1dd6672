/*
 * Runs one HTTP request off the main thread and hands its parsed result back on the main thread.
 * Subclasses supply the URL, the parameter string, the method and a parser; executeRequest joins
 * them through NetworkUtils.sendRequest on the worker thread, and onPostExecute, which each
 * subclass must implement, receives the parsed value or null. Values a subclass passes to
 * publishProgress arrive in onProgressUpdate and go on to updateProgress. Callers start a task
 * with executeSerially or executeInParallel, which post the start to the main looper.
 */
package com.tellalin.sdk.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.exceptions.TellalinException;
import com.tellalin.sdk.utils.NetworkUtils;

public abstract class BaseRequestTask<TResult> extends AsyncTask<Void, Double, TResult> {

    /**
     * Used by subclasses to send the request, parse results and reach system services.
     */
    protected Context context;

    public BaseRequestTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected TResult doInBackground(Void... params) {
        // Runs on the worker thread; a subclass may override either this or executeRequest to
        // replace the request path.
        return executeRequest(params);
    }

    protected abstract TResult parseResponse(String response);

    /**
     * Any exception is logged and swallowed, so onPostExecute receives null on failure. A
     * TellalinException is logged by message only; anything else is logged with its stack trace.
     */
    protected TResult executeRequest(Void[] params) {
        TResult result = null;
        String className = this.getClass().getSimpleName();
        Logger.d("executing " + className + "...");

        try {
            String requestParams = getParameters();
            String requestUrl = getUrl();

            // For GET the log shows the parameters appended straight to the URL, so a URL ending
            // in '?' reads as a full query URL.
            if (getMethodType() == RequestMethodType.GET) {
                Logger.d(className + " Request url: " + requestUrl + requestParams);
            } else {
                Logger.d(className + " Request url: " + requestUrl + " parameters : " + requestParams);
            }
            String response = NetworkUtils.sendRequest(requestUrl, requestParams, getMethodType(), context);
            Logger.d(className + " response: " + response);

            // Reached only when sendRequest returns; if it throws, parseResponse is never called
            // and the result stays null.
            result = parseResponse(response);
        } catch (Exception e) {
            if (e instanceof TellalinException) {
                Logger.e("failed to execute " + className + "! " + e.getMessage());
            } else {
                Logger.printStackTrace("failed to execute " + className + "!", e);
            }
        }
        return result;
    }

    protected abstract String getUrl();

    /**
     * Does nothing by default; subclasses override it to receive, on the main thread, the values
     * passed to publishProgress.
     */
    protected void updateProgress(Double... progress) {
    }

    protected abstract String getParameters();

    protected abstract RequestMethodType getMethodType();

    @Override
    protected void onProgressUpdate(Double... progress) {
        updateProgress(progress);
    }

    @Override
    protected abstract void onPostExecute(TResult result);

    public final void executeSerially() {
        // AsyncTask has to be started from the main thread, so the start is posted to the main
        // looper; this lets either method be called from any thread, and onPreExecute then runs on
        // the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each call builds its own SerialExecutor for this one task.
                executeOnExecutor(new SerialExecutor(), new Void[0]);
            }
        });
    }

    public final void executeInParallel() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The shared AsyncTask pool lets this task run at the same time as other tasks.
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        });
    }
}
