/*
 * Kinds of file download the SDK distinguishes; only video downloads exist.
 */
package com.tellalin.sdk.enums;

public enum DownloadType {
    VIDEO_DOWNLOAD
}
