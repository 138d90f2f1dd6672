/*
 * Connects the campaign being loaded to the template image processor. The constructor builds a
 * native ad description from the load listener's cta, icon and title. It maps a local PNG path for
 * each asset of the pending campaign to that asset's unit URL and points the asset's URI at that
 * path. It then builds and prepares a TemplatesManager with this object as both asset and crash
 * interface. The processor later calls back here to look up cached URIs, read files and download
 * assets, all passed to the AssetCache, and to report crashes against the pending campaign id.
 */
package com.greedygame.android.core.campaign;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.greedygame.android.agent.Agent;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.campaign.mediated.CampaignLoadListener;
import com.greedygame.android.core.storage.StorageManager;
import com.greedygame.android.imageprocessing.AssetDownloadListener;
import com.greedygame.android.imageprocessing.AssetInterface;
import com.greedygame.android.imageprocessing.CrashInterface;
import com.greedygame.android.imageprocessing.NativeAdAsset;
import com.greedygame.android.imageprocessing.TemplatesManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class TemplatesBridge implements AssetInterface, CrashInterface {

    private NativeAdAsset nativeAdAsset;

    private Context context;

    private AssetCache assetCache;

    /**
     * Construction changes the pending campaign: every asset's URI is rewritten to its local unit
     * path before the processor starts.
     */
    private TemplatesBridge(TemplatesBridgeBuilder builder) {
        context = builder.context;
        assetCache = builder.assetCache;
        nativeAdAsset = buildNativeAd(builder.adAsset);

        HashMap<String, String> unitBitmapPaths = new HashMap<>();
        // Paths take the form root/greedygame/<campaign id>/units/<MD5 of unit URL>.png.
        String baseUnitFolder = StorageManager.getInstance().getRootPath()
                + File.separator + "greedygame"
                + File.separator + CampaignManager.getInstance().getPendingCampaign().getCampaignId()
                + File.separator + "units"+File.separator;
        for (Asset asset : CampaignManager.getInstance().getPendingCampaign().getAssets()) {
            // Hashing the URL gives one file per distinct URL; two assets with the same unit URL
            // share one path and one map entry.
            String unitPath = baseUnitFolder + StringUtils.getMd5Hash(asset.getUnitData().getUrl().toString()) + ".png";
            unitBitmapPaths.put(unitPath, asset.getUnitData().getUrl().toString());
            asset.setUri(Uri.parse(unitPath));
            Logger.d("TMBridg", "Unit-save path: " + unitPath);
        }

        TemplatesManager templatesManager = new TemplatesManager.Builder()
                .context(context)
                .assetInterface(this)
                .crashInterface(this)
                .unitPathMap(unitBitmapPaths)
                .nativeAdAsset(nativeAdAsset)
                .templateListener(builder.templateListener)
                .build();
        // prepare runs last, after the path map and every asset URI are set, so the processor only
        // sees final paths.
        templatesManager.prepare();
    }

    /**
     * Builder for {@link TemplatesBridge}; the context and the ad asset are required.
     */
    static class TemplatesBridgeBuilder {
        private Context context;
        private TemplatesManager.TemplateListener templateListener;
        private CampaignLoadListener adAsset;
        private AssetCache assetCache;
        public TemplatesBridgeBuilder(Context context) {
            this.context = context;
        }

        public TemplatesBridgeBuilder withTemplateListener(TemplatesManager.TemplateListener templateListener) {
            this.templateListener = templateListener;
            return this;
        }

        public TemplatesBridgeBuilder withAdAsset(CampaignLoadListener adAsset) {
            this.adAsset = adAsset;
            return this;
        }
        public TemplatesBridgeBuilder withAssetCache(AssetCache assetCache) {
            this.assetCache = assetCache;
            return this;
        }

        /**
         * Returns null instead of throwing when the context or ad asset is missing; assetCache and
         * the listener are not checked.
         */
        public TemplatesBridge build() {
            if (context != null && adAsset != null) {
                return new TemplatesBridge(this);
            } else {
                Logger.d("TMBridg", "Need all the objects to construct the object");
                return null;
            }
        }
    }

    /*===========================================================
	 *  TEMPLATE MANAGER CALLBACKS
	 *===========================================================
	 */
    @Override
    public Uri getCachedPath(String assetUrl) {
        // This and the next two callbacks dereference assetCache, which build does not require, so
        // the builder has to be given one.
        return assetCache.getCachedUri(assetUrl);
    }

    @Override
    public byte[] readFile(String path) {
        return assetCache.readFile(path);
    }

    @Override
    public void downloadAssets(List<String> assets, String unique_id, final AssetDownloadListener asl) {
        // The cache callback is adapted to the processor's listener, passing success and the
        // failure message through one to one.
        assetCache.downloadAssets(assets, unique_id, new AssetCache.DownloadCallback() {
            @Override
            public void onSuccess() {
                asl.onDownloadSuccess();
            }

            @Override
            public void onFailure(@NonNull String errorMessage) {
                asl.onDownloadFailed(errorMessage);
            }
        });
    }

    @Override
    public void onCrash(Throwable throwable) {
        // Crashes are tagged "imageprocess" and tied to the pending campaign's id, so a pending
        // campaign has to exist when the processor reports one.
        Agent.getInstance().reportException(throwable, false, "imageprocess", CampaignManager.getInstance().getPendingCampaign().getCampaignId());

    }


    /**
     * Only cta, icon and title are copied into the native ad.
     */
    private NativeAdAsset buildNativeAd(CampaignLoadListener campaignLoadObserver) {
        return new NativeAdAsset.Builder().
                cta(campaignLoadObserver.getCta()).
                icon(campaignLoadObserver.getIcon()).
                title(campaignLoadObserver.getTitle()).
                build();
    }


}
