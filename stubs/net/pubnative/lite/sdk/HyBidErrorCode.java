// Stand-in for the net.pubnative ad network's error codes, each with its number and text.
package net.pubnative.lite.sdk;

public enum HyBidErrorCode {
    NO_FILL(1, "No fill");

    private final int code;
    private final String message;

    HyBidErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
