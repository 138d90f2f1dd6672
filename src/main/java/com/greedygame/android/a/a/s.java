package com.greedygame.android.a.a;

/**
 * Error of a network request: no connection, a non-2xx answer or an unreadable body.
 */
public class s extends Exception {

    public s(String message) {
        super(message);
    }

    public s(String message, Throwable cause) {
        super(message, cause);
    }
}
