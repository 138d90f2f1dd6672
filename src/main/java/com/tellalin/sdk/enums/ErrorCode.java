package com.tellalin.sdk.enums;

/**
 * Error codes reported to callbacks as their string names.
 */
public enum ErrorCode {
    ERROR_INVALID_CONTEXT,
    ERROR_NO_CONNECTION,
    ERROR_MISSING_PERMISSION,
    ERROR_INVALID_APP_DETAIL,
    ERROR_UNKNOWN,
    ERROR_SERVER,
    ERROR_CREATE_FILE,
    ERROR_DOWNLOAD_CANCELLED,
    ERROR_INVALID_URL,
    ERROR_DOWNLOAD_INVALID_FILE,
    ERROR_CONNECTION
}
