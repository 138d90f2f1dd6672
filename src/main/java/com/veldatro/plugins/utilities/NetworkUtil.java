/*
 * Makes two kinds of HTTP call. One is a fire-and-forget GET on a new thread that only logs the
 * status. The other is a blocking download that writes a response body to a file. Both use
 * 15-second connect and read timeouts and disconnect in finally.
 */
package com.veldatro.plugins.utilities;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls of the plug-ins.
 */
public class NetworkUtil {

    /**
     * Sends a GET on a background thread; the answer is only logged.
     */
    public static void sendGetRequestToURL(final String url, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(15000);
                    // getResponseCode is what actually sends the request; nothing is read from the
                    // response body.
                    RGPluginsLog.d("NetworkUtil->>GET " + url + ": " + con.getResponseCode());
                } catch (Exception e) {
                    RGPluginsLog.e(e);
                } finally {
                    if (con != null) con.disconnect();
                }
            }
        }).start();
    }

    /**
     * Downloads url into path on the calling thread; true when a 2xx body was saved.
     */
    public static boolean downloadFileFromURL(String url, String path) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            // Integer division keeps only the class of the status code. 204/100 is 2, so it
            // passes; 304 and 404 return false.
            if (con.getResponseCode() / 100 != 2) {
                return false;
            }
            // Parent folders of path are created before the file is opened, so a nested path can
            // be used directly.
            Util.createParentDirectories(path);
            InputStream in = con.getInputStream();
            OutputStream out = new FileOutputStream(path);
            Util.copyInputStreamToOutputStream(in, out);
            // A 2xx response with an empty body still returns false, because success requires the
            // saved file to be longer than zero.
            return Util.getFileLength(path) > 0;
        } catch (Exception e) {
            RGPluginsLog.e(e);
        } finally {
            if (con != null) con.disconnect();
        }
        return false;
    }
}
