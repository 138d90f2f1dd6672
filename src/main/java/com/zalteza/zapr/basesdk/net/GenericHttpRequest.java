package com.zalteza.zapr.basesdk.net;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * A Generic Http Request Model class
 */

public class GenericHttpRequest {

    public String tag;                  //Tag for the network call

    public String requestBaseUrl;       //Base URL of the request
    public String httpMethod = "GET"; //HTTP method to be used

    /**
     * HashMap keeps no order, so query parameters appear in hash order, not the order they were
     * added.
     */
    private HashMap<String, String> requestQueryParameters = new HashMap<>();    //Request Query parameters as Key Value String pairs
    private HashMap<String, String> requestHeaders = new HashMap<>();            //Request Headers as Key Value String pairs

    /**
     * Both timeouts are in milliseconds: 5 * 1000 = 5000 ms.
     */
    public int readTimeout = 5 * 1000;                                           //Request read timeout, default is 5 seconds
    public int connectionTimeout = 5 * 1000;                                     //Request connection timeout, default is 5 seconds

    /**
     * Applies only to POST; GET requests ignore it.
     */
    public boolean useGzipForPostUpload = false;                                 //Default value is false and is considered only for POST call
    public String postData;                                                      //Post data (needed only for HTTP POST request)

    public boolean encodeHeaders = true;

    /**
     * @return Complete request URL (with query parameters appended to the base URL)
     */
    public String getCompleteRequestUrl() {
        // requestBaseUrl must be non-null here, or this throws; toString checks for null before
        // calling.
        StringBuilder completeUrlBuf = new StringBuilder(requestBaseUrl);
        if (requestQueryParameters != null && requestQueryParameters.size() > 0) {
            // A "?" is added only when the base URL has none, so existing query strings are
            // extended.
            if (!requestBaseUrl.contains("?")) {
                completeUrlBuf.append("?");
            }
            for (String key : requestQueryParameters.keySet()) {
                String value = requestQueryParameters.get(key);
                // Null or empty values are dropped along with their key. If every value is empty,
                // the URL ends with a bare "?".
                if (!TextUtils.isEmpty(value)) {
                    completeUrlBuf.append("&");
                    completeUrlBuf.append(key).append("=");

                    try {
                        // URLEncoder uses form encoding, so a space becomes "+". UTF-8 is always
                        // available on the JVM.
                        completeUrlBuf.append(URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return completeUrlBuf.toString();
    }

    public void addRequestQueryParameter(String key, String value) {
        requestQueryParameters.put(key, value);
    }

    public void removeRequestQueryParameter(String key) {
        requestQueryParameters.remove(key);
    }

    /**
     * Returns the live map, so changes made by the caller affect this request.
     */
    public HashMap<String, String> getRequestQueryParameters() {
        return requestQueryParameters;
    }

    public void addRequestHeader(String key, String value) {
        requestHeaders.put(key, value);
    }

    public void removeRequestHeader(String key) {
        requestHeaders.remove(key);
    }

    /**
     * Returns the live map, so changes made by the caller affect this request.
     */
    public HashMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public boolean isGzipUsedForPostUpload() {
        return useGzipForPostUpload;
    }

    public void setUseGzipForPostUpload(boolean useGzipForPostUpload) {
        this.useGzipForPostUpload = useGzipForPostUpload;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("URL: ").append(requestBaseUrl != null ? getCompleteRequestUrl() : "")
                .append(" Method: ").append(httpMethod)
                .append(" Headers: ").append(requestHeaders.toString())
                .append(" ReadTimeout: ").append(readTimeout)
                .append(" ConnTimeout: ").append(connectionTimeout)
                .append(" EncodeHeaders: ").append(encodeHeaders)
                .append(" UsingGzip: ").append(isGzipUsedForPostUpload());

        return stringBuffer.toString();
    }
}
