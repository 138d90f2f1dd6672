/*
 * Callback that receives an error flag and the referrer url string.
 */
package com.landetor.sdk.util;

public interface InstallReferrerListener {
    void OnResult(boolean error, String url);
}
