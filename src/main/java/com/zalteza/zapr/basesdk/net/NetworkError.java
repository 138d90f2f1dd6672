/*
 * Network failure error that sets the inherited code and message, from defaults or from arguments,
 * and formats both into one readable string.
 */
package com.zalteza.zapr.basesdk.net;

import com.zalteza.zapr.basesdk.error.GenericError;

/**
 * Generic Network Error class
 */

public class NetworkError extends GenericError {

    /**
     * Used when no specific cause is known, giving code 1000 and a generic message.
     */
    public NetworkError() {
        super();
        errorCode = 1000;
        errorMessage = "Unknown error occurred!";
    }

    public NetworkError(int errorCode, String errorMessage) {
        super();
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String getErrorDetails() {
        return "Network Error : " + " Error Code: " + errorCode + " Message: " + errorMessage;
    }
}
