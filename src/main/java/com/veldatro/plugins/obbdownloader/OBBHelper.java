/*
 * Lets the host app check for the main expansion (OBB) file and fetch it. startOBBDownload stores
 * the calling context in mainActivity, which the consent dialog and OBBDownloaderActivity both
 * read. When the expected file is missing or empty, a consent dialog appears the first time or
 * whenever consent is forced. Accepting records consent in shared preferences and launches
 * OBBDownloaderActivity; quitting finishes the host activity.
 */
package com.veldatro.plugins.obbdownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.vending.expansion.downloader.Helpers;
import com.veldatro.plugins.util.R;
import com.veldatro.plugins.utilities.Util;

import java.io.File;

public class OBBHelper {

    static Activity mainActivity;

    //method to be called from plugin
    public static void startOBBDownload(Context context, boolean forceAskConsent) {
        Log.d("OBBDownloader", "startOBBDownload from Unity");
        // The cast throws ClassCastException for a context that is not an Activity, and the static
        // reference is not cleared here.
        mainActivity = (Activity) context;
        if (isOBBDownloadRequired(context)) {
            // The dialog shows when forced or when the stored flag is not 1; otherwise the
            // download activity starts directly.
            if (forceAskConsent || !isConsentAsked(context)) {
                askConsentForDownload();
            } else {
                startDownload();
            }
        }

    }

    public static boolean isOBBDownloadRequired(Context context) {
        // The expected name includes the installed versionCode, so a version with no matching file
        // reports a download as required.
        String fileName = Helpers.getExpansionAPKFileName(context, true, getVersionCode(context));
        Log.d("OBBDownloader", "fileName: " + fileName);
        return !doesFileExist(context, fileName);
    }

    private static boolean doesFileExist(Context context, String fileName) {
        String fileForNewFile = Helpers.generateSaveFileName(context, fileName);
        File file = new File(fileForNewFile);
        Log.d("OBBDownloader", "isOBbFileExist: " + file.exists() + ", Length: " + file.length());
        // A zero-length file counts as missing, so an empty leftover file leads to a new download.
        return file.exists() && file.length() > 0;
    }

    private static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo info = pkgManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure gives 0, and that 0 is then used in the expected file name.
            versionCode = 0;
        }
        return versionCode;
    }


    private static void askConsentForDownload() {
        Log.d("OBB", "askConstantForDownload");
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.obb_downloader_dialog, null);
        dialogLayout.findViewById(R.id.downloadConsentView).setVisibility(View.VISIBLE);
        // The dialog cannot be cancelled, so the user must choose quit or start.
        final Dialog dialog = new AlertDialog.Builder(mainActivity, R.style.Theme_AppCompat_Dialog)
                .setCancelable(false)
                .setView(dialogLayout)
                .create();
        dialogLayout.findViewById(R.id.quitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Quitting does not save consent, so the dialog appears again on the next call.
                OBBHelper.mainActivity.finish();
            }
        });

        dialogLayout.findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is saved before launching, so later calls skip the dialog unless
                // forceAskConsent is set.
                setConsentAsked(v.getContext(), true);
                dialog.dismiss();
                startDownload();
            }
        });
        dialog.show();
        // The size is set after show() so the width applies to the window that is on screen.
        setDialogProperties(dialog);
    }

    private static void startDownload() {
        Intent downloadIntent = new Intent(mainActivity, OBBDownloaderActivity.class);
        mainActivity.startActivity(downloadIntent);
    }

    private static void setDialogProperties(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            // A screen width of 1000 gives a dialog 700 wide, and the height wraps the content.
            int width = (int) (Util.getScreenWidth(mainActivity) * 0.7);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }


    private static boolean isConsentAsked(Context context) {
        // Only a stored value of 1 counts as asked, so any other value shows the dialog again.
        boolean isConsentAsked = Util.getIntFromSharedPref(context, "OBB_DOWNLOAD_CONSENT_ASKED") == 1;
        Log.d("OBBDownloader", "isConsentAsked: " + isConsentAsked);
        return isConsentAsked;
    }

    private static void setConsentAsked(Context context, boolean isConsentAsked) {
        Util.putIntInSharedPref(context, "OBB_DOWNLOAD_CONSENT_ASKED", isConsentAsked ? 1 : 0);
    }


}
