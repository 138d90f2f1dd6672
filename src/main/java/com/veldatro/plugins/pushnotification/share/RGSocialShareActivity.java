package com.veldatro.plugins.pushnotification.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.veldatro.plugins.pushnotification.RGPushNotification;

import java.io.File;

/**
 * Opens the system share sheet for a notification's "Share via" action: the text of extra
 * "msgToShare", with the image file at extra "linkToShare" when it can be attached, else with the
 * link of extra "urlToShare"; then finishes.
 */
public class RGSocialShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("msgToShare"));
        String imagePath = getIntent().getStringExtra("linkToShare");
        try {
            if (imagePath != null && new File(imagePath).length() > 0) {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath));
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            RGPushNotification.showErrorLog("Image not attached: " + e.getMessage());
        }
        if (!share.hasExtra(Intent.EXTRA_STREAM) && getIntent().hasExtra("urlToShare")) {
            share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("msgToShare") + " " + getIntent().getStringExtra("urlToShare"));
        }
        startActivity(Intent.createChooser(share, "Share via"));
        finish();
    }
}
