/*
 * Checked exception with a message, thrown when an ad response yields no usable campaign.
 */
package com.tellalin.sdk.exceptions;

public class TellalinException extends Exception {
    public TellalinException(String message) {
        super(message);
    }
}
