package com.zalteza.zapr.basesdk.error;

/**
 * Base class of the SDK's errors: a numeric code and a message.
 */
public abstract class GenericError {

    public int errorCode;
    public String errorMessage;

    public abstract String getErrorDetails();
}
