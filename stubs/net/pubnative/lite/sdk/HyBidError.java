// Stand-in for the net.pubnative ad network's error: an exception carrying one of its error codes.
package net.pubnative.lite.sdk;

public class HyBidError extends Exception {
    private final HyBidErrorCode errorCode;

    public HyBidError(HyBidErrorCode errorCode) {
        super(errorCode == null ? null : errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public HyBidErrorCode getErrorCode() {
        return errorCode;
    }
}
