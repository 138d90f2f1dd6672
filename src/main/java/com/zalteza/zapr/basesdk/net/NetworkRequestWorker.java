/*
 * Runs one HTTP request on a worker thread and reports the outcome to a listener. run calls
 * executeHttpRequest, which builds an HttpURLConnection from the request's URL, headers, timeouts
 * and method, optionally writes a plain or gzip-compressed POST body, and reads the body only for
 * a 200 response. Every failure is turned into a NetworkError code inside the returned response
 * rather than thrown. run then fires exactly one callback: a 1010 error when cancelled, the
 * response's error when unsuccessful, or completion otherwise.
 */
package com.zalteza.zapr.basesdk.net;

import android.text.TextUtils;

import com.zalteza.zapr.basesdk.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

public class NetworkRequestWorker implements Runnable {

	private GenericHttpRequest mRequest;
	private NetworkRequestListener mRequestListener;
	private static final String TAG = NetworkRequestWorker.class
			.getSimpleName();
	/**
	 * Volatile so that a setRequestCancelled call from another thread is seen by run, which reads
	 * it only after the request has finished.
	 */
	private volatile boolean isCancelled = false;

	/**
	 * With this constructor both fields stay null, so run gets error 1009 and, having no listener,
	 * only logs it.
	 */
	public NetworkRequestWorker() {
		// empty constructor
	}

	public NetworkRequestWorker(GenericHttpRequest request,
								NetworkRequestListener listener) {
		mRequest = request;
		mRequestListener = listener;
	}

	@Override
	public void run() {
		GenericHttpResponse response = executeHttpRequest(mRequest);
		// Cancellation is checked after the request, so a cancelled request still runs to
		// completion and its response is dropped in favour of error 1010.
		if (isCancelled) {
			if (mRequestListener != null) {
				NetworkError networkError = new NetworkError(1010,
						"Request cancelled!");
				mRequestListener
						.onNetworkErrorOccurred(networkError, mRequest);
				Log.i(TAG, networkError.getErrorDetails());
			}
		} else if (!response.isRequestSuccessful) {
			if (mRequestListener != null) {
				mRequestListener.onNetworkErrorOccurred(response.error,
						mRequest);
			}
			// Logged whether or not a listener is set.
			Log.i(TAG, response.error.getErrorDetails());
		} else {
			if (mRequestListener != null) {
				mRequestListener.onNetworkRequestComplete(response, mRequest);
			}
			Log.i(TAG, "Request successful");
			if (!TextUtils.isEmpty(response.responseData)) {
				Log.v(TAG, "Response: " + response.responseData);
			}
		}
	}

	public void setRequestCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

    /**
     * Fills a fresh response with either the body and isRequestSuccessful set to true, or an error
     * code: 1009 for an invalid request or URL, 1002 for a non-200 status or I/O failure, 1003 for
     * a timeout, 1015 for an SSL failure.
     */
    public GenericHttpResponse executeHttpRequest(GenericHttpRequest request) {
        GenericHttpResponse networkResponse = new GenericHttpResponse();
        if (request == null || request.requestBaseUrl == null || TextUtils.isEmpty(request
                .getCompleteRequestUrl())) {
            networkResponse.isRequestSuccessful = false;
            networkResponse.error.errorCode = 1009;
            networkResponse.error.errorMessage = "Invalid request / Invalid request URL";
        } else {
            URL url = null;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            Map<String, String> headers = null;
            try {
                String completeRequestUrlString = request
                        .getCompleteRequestUrl();
                url = new URL(completeRequestUrlString);
                connection = (HttpURLConnection) url.openConnection();
                headers = request.getRequestHeaders();
                if (headers != null && headers.size() > 0) {
                    for (String key : headers.keySet()) {
                        // Headers with null values are skipped.
                        if (headers.get(key) == null) continue;
                        // With encodeHeaders each value is URL-encoded as UTF-8, so "a b&c" is
                        // sent as "a+b%26c".
                        if (request.encodeHeaders) {
                            connection.setRequestProperty(key, URLEncoder.encode(
                                    request.getRequestHeaders().get(key), "UTF-8"));
                        } else {
                            connection.setRequestProperty(key, request
                                    .getRequestHeaders().get(key));
                        }
                    }
                }

                if (request.isGzipUsedForPostUpload()) {
                    connection.setRequestProperty("Content-Encoding", "gzip");
                }

                connection.setReadTimeout(request.readTimeout);
                connection.setConnectTimeout(request.connectionTimeout);
                connection.setInstanceFollowRedirects(true);
                connection.setDoInput(true);
                // The method defaults to GET when unset or empty, and is uppercased so that "post"
                // still matches the POST check below.
                String httpMethod = "GET";
                if (!TextUtils.isEmpty(request.httpMethod)) {
                    httpMethod = request.httpMethod.toUpperCase();
                }
                connection.setRequestMethod(httpMethod);
                // A body is written only for POST with non-null postData; opening the output
                // stream connects, so only the other cases need connect().
                if (connection.getRequestMethod().equals("POST")
                        && request.postData != null) {
                    connection.setDoOutput(true);
                    if (!request.isGzipUsedForPostUpload()) {
                        OutputStreamWriter outContent = new OutputStreamWriter(
                                connection.getOutputStream());
                        outContent.write(request.postData);
                        outContent.flush();
                        outContent.close();
                    } else {
                        Log.i(TAG, "Uploading gzip compressed data");
                        GZIPOutputStream gzipOut = new GZIPOutputStream(
                                connection.getOutputStream());
                        // This path encodes the text as UTF-8 before compressing, while the plain
                        // path uses OutputStreamWriter's default charset. Closing the gzip stream
                        // writes its trailer, which must happen before the response is read.
                        gzipOut.write(request.postData.getBytes("UTF-8"));
                        gzipOut.flush();
                        gzipOut.close();
                    }
                } else {
                    connection.connect();
                }

                networkResponse.httpResponseCode = connection
                        .getResponseCode();
                networkResponse.getHttpResponseMessage = connection
                        .getResponseMessage();

                // Only 200 counts as success: a 204 gives error 1002 with "Network Error. HTTP
                // Error Code: 204 Message: ..." and no body is read.
                if (networkResponse.httpResponseCode != HttpURLConnection.HTTP_OK) {
                    networkResponse.error.errorCode = 1002;
                    networkResponse.error.errorMessage = "Network Error. HTTP Error Code: "
                            + networkResponse.httpResponseCode
                            + " Message: "
                            + networkResponse.getHttpResponseMessage;
                } else {
                    inputStream = new BufferedInputStream(
                            connection.getInputStream());
                    networkResponse.responseData = convertInputStreamToString(inputStream);
                    networkResponse.isRequestSuccessful = true;
                    networkResponse.contentType = connection.getContentType();
                }
            } catch (MalformedURLException me) {
                Log.printStackTrace(me);
                networkResponse.error = new NetworkError(1009, "Invalid request url : "
                        + request.getCompleteRequestUrl());
            } catch (SSLException sslException) {
                Log.printStackTrace(sslException);
                networkResponse.error = new NetworkError(1015, "SSL Exception. url : "
                        + request.getCompleteRequestUrl());
            } catch (SocketTimeoutException se) {
                Log.printStackTrace(se);
                networkResponse.error = new NetworkError(1003, "Timeout Exception. url : "
                        + request.getCompleteRequestUrl());
            } catch (IOException ioe) {
                Log.printStackTrace(ioe);
                networkResponse.error = new NetworkError(1002, "Network error while making the request to URL: "
                        + request.getCompleteRequestUrl());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioe) {
                        Log.printStackTrace(ioe);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return networkResponse;

    }


	/**
	 * Lines are joined with no separator, so the result holds no line breaks; an empty body yields
	 * "".
	 */
	private String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		String responseString = "";
		String line = "";
		while ((line = reader.readLine()) != null) {
			responseString += line;
		}
		return responseString;
	}

}
