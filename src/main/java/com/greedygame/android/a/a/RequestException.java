package com.greedygame.android.a.a;

/**
 * Error of a network request: no connection, a non-2xx answer or an unreadable body.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
