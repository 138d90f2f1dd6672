/*
 * Sends one command to the analytics server on a background thread and reports the outcome on the
 * main thread. doInBackground posts String.valueOf(getArgs()) as UTF-8 to the URL fixed in the
 * constructor. It then reads either the normal or the error body and sets the error flag.
 * onPostExecute hands that flag and the text to the listener; AsyncTask runs it after
 * doInBackground, so the plain field is read only after it is written.
 */
package com.landetor.sdk.util.net;

import android.os.AsyncTask;

import com.landetor.sdk.protocol.commands.Command;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one command's getArgs() as JSON to the analytics server and hands the response body (or
 * the error text) to its listener on the main thread.
 */
public class HTTPAsyncTask extends AsyncTask<Void, Void, String>
{
    /**
     * System property holding the analytics server's URL.
     */
    public static final String SERVER_URL_PROPERTY = "landetor.server.url";
    public static final String DEFAULT_SERVER_URL = "https://events.landetor.example/";

    private final String url;
    private final Command command;
    private final HTTPListener listener;
    private boolean error;

    public HTTPAsyncTask(Command command, HTTPListener listener)
    {
        // The property is read once, when the task is built, so changing it later does not affect
        // a task already created.
        this.url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
        this.command = command;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // String.valueOf turns a null getArgs() into the text "null" instead of throwing.
            out.write(String.valueOf(command.getArgs()).getBytes("UTF-8"));
            out.close();

            // Any status of 400 or above counts as an error, and its body is read from the error
            // stream instead.
            error = connection.getResponseCode() >= 400;
            InputStream in = error ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can return null when there is no body; the listener then gets an
            // empty string.
            if (in == null)
                return "";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        }
        catch (Exception e)
        {
            // Any failure while connecting, writing or reading is reported as an error, with the
            // exception's text as the response.
            error = true;
            return String.valueOf(e);
        }
        finally
        {
            // Runs on every path, success or exception, so the connection is released.
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String response)
    {
        listener.OnResponse(this, error, response);
    }
}
