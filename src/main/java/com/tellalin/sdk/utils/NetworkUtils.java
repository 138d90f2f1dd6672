/*
 * Sends one blocking HTTP request through HttpURLConnection, with 15-second connect and read
 * timeouts and the WebView user agent when one is set, and returns the body decoded as UTF-8.
 * isRedirect recognises the codes 301, 302, 303, 307 and 308.
 */
package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.exceptions.TellalinException;
import com.tellalin.sdk.enums.ErrorCode;
import com.tellalin.sdk.net.RequestMethodType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP: GET sends the parameters appended to the URL, POST sends them as the body (JSON when
 * they start with '{', else form-encoded). A non-2xx answer throws.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isRedirect(int statusCode) {
        return statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307 || statusCode == 308;
    }

    public static String sendRequest(String url, String params, RequestMethodType method, Context context) throws Exception {
        if (params == null) params = "";
        // GET joins url and params with nothing between them, so url must already end in "?" or
        // "&" when params are given.
        String target = method == RequestMethodType.GET ? url + params : url;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            String ua = com.tellalin.nexagemraid.WebViewSettings.userAgent;
            // With an empty user agent the connection keeps its default header.
            if (StringUtils2.isNotEmpty(ua)) conn.setRequestProperty("User-Agent", ua);
            if (method == RequestMethodType.POST) {
                conn.setDoOutput(true);
                // A leading "[" also marks JSON: "[1,2]" is sent as application/json, while
                // "a=1&b=2" is sent form-encoded.
                conn.setRequestProperty("Content-Type", params.trim().startsWith("{") || params.trim().startsWith("[")
                        ? "application/json" : "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(params.getBytes("UTF-8"));
                os.close();
            }
            int code = conn.getResponseCode();
            // Any status outside 200–299 throws, including a redirect that HttpURLConnection did
            // not follow.
            if (code < 200 || code > 299)
                throw new TellalinException(ErrorCode.ERROR_SERVER + " " + code + " from " + target);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } finally {
            // The finally block disconnects after success and after every throw.
            conn.disconnect();
        }
    }
}
