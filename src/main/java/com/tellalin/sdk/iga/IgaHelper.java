/*
 * Fetches in-game ad assets for one screen and tracks clicks on them. fetchAssets gets the URL
 * from AdManager's IGA provider and downloads a zip into the iga subfolder of the app folder. It
 * reports the saved path or the error back to AdManager under a non-rewarded BRANDING config for
 * that screen. trackClick sends a GET with the session id.
 */
package com.tellalin.sdk.iga;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.net.DownloadFileTask;
import com.tellalin.sdk.net.TrackerRequestTask;
import com.tellalin.sdk.session.SessionManager;
import com.tellalin.sdk.utils.FileUtils2;
import com.tellalin.sdk.utils.UrlEncoder;

import java.util.List;

/**
 * In-game ad assets: downloaded from the IGA service provider into the app folder, reported by
 * their path on disk.
 */
public class IgaHelper {

    public void fetchAssets(Context context, List<AdNetwork> networks, final String screenName) {
        // The config is built from the screen name, so AdManager gets the ready or failed event
        // for that screen's BRANDING placement.
        final AdConfig config = AdConfig.createWith(screenName, false, AdFormat.BRANDING);
        String url = AdManager.getInstance().getIGAServiceProvider().getAssetsUrl(context, screenName);
        String folder = FileUtils2.getFolderName(AdManager.getInstance().getApplicationId()) + "/iga";
        // The file name comes from the screen name plus "iga", with ".zip" appended, so fetching
        // the same screen again gives the same name.
        new DownloadFileTask(context, url, FileUtils2.getFileName(screenName, "iga") + ".zip", folder,
                new DownloadFileTask.DownloadListener() {
                    @Override
                    public void onProgress(double progress) {
                    }

                    @Override
                    public void onSuccess(Object path) {
                        // The listener hands the path over as an Object, so it is cast to String
                        // here.
                        AdManager.getInstance().igaAssetsReady(config, (String) path);
                    }

                    @Override
                    public void onFailure(Object error) {
                        AdManager.getInstance().igaAssetsFailed(config, "failed to fetch IGA assets: " + error);
                    }
                }).start();
    }

    /**
     * GET {base}iga/click?adId=..&screen=..
     */
    public void trackClick(Context context, int adId, String screenName) {
        // The ad id is appended as a plain decimal number; only the screen name is encoded.
        String url = UrlEncoder.getBaseUrl() + "iga/click?adId=" + adId + "&screen=" + UrlEncoder.encode(screenName);
        // A null session becomes an empty string rather than "null".
        String session = SessionManager.getSessionId() == null ? "" : SessionManager.getSessionId().toString();
        new TrackerRequestTask(context, url, session).execute();
    }
}
