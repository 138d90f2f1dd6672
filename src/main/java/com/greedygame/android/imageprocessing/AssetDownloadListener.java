/*
 * Reports the result of downloadAssets: onDownloadSuccess, or onDownloadFailed with a reason text.
 */
package com.greedygame.android.imageprocessing;

public interface AssetDownloadListener {

    void onDownloadSuccess();

    void onDownloadFailed(String reason);
}
