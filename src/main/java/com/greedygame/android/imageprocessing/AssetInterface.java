package com.greedygame.android.imageprocessing;

import android.net.Uri;

import java.util.List;

/**
 * What the templates need from the SDK's asset cache.
 */
public interface AssetInterface {

    Uri getCachedPath(String assetUrl);

    byte[] readFile(String path);

    void downloadAssets(List<String> assets, String unique_id, AssetDownloadListener listener);
}
