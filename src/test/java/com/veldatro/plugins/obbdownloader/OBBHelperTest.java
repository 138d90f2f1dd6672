/*
 * Checks the expansion-file helper: when the main OBB file counts as present, the one-time consent
 * dialog shown before the download screen, and how the download screen works with
 * OBBDownloaderService. The main file is named "main.<versionCode>.<package>.obb" and placed by
 * Helpers.generateSaveFileName. The service tests create a real OBBDownloaderService through
 * Robolectric and route binds to its binder, so the screen reads its state from that service. Both
 * service tests expect the status text to mention a licence failure.
 */
package com.veldatro.plugins.obbdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.veldatro.plugins.util.R;
import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OBBHelperTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadIsRequiredUntilTheMainFileHasBytes() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The file name is built the same way the helper is expected to look for it, from the
        // app's version code and package name.
        File obb = new File(Helpers.generateSaveFileName(game,
                "main." + DeviceUtility.getAppVersionCode(game) + "." + game.getPackageName() + ".obb"));
        assertTrue(OBBHelper.isOBBDownloadRequired(game));
        obb.getParentFile().mkdirs();
        obb.createNewFile();
        // An empty file still counts as missing; only a file with bytes ends the need for a
        // download.
        assertTrue(OBBHelper.isOBBDownloadRequired(game));
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(new byte[]{1, 2, 3});
        }
        assertFalse(OBBHelper.isOBBDownloadRequired(game));
        // Once the file is present, no activity is started even with the flag set to true.
        OBBHelper.startOBBDownload(game, true);
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void consentThenDownloadActivity() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        OBBHelper.startOBBDownload(game, false);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // The start button stores OBB_DOWNLOAD_CONSENT_ASKED as 1 and opens OBBDownloaderActivity
        // from the game activity.
        consent.findViewById(R.id.startButton).performClick();
        assertEquals(1, Util.getIntFromSharedPref(game, "OBB_DOWNLOAD_CONSENT_ASKED"));
        assertEquals(OBBDownloaderActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // consent stored: no dialog this time
        OBBHelper.startOBBDownload(game, false);
        // The same dialog instance still being the latest proves that no new dialog was created.
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertEquals(OBBDownloaderActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        OBBHelper.startOBBDownload(game, true);
        // Passing true shows a new dialog even though consent is already stored.
        assertNotSame(consent, ShadowDialog.getLatestDialog());
    }

    /** Starts the download with consent already given, binds the download service, and returns the screen's intent. */
    private static Intent startDownloadWithABoundService(Activity game) {
        // Storing the consent flag first skips the dialog, so the next started activity is the
        // download screen itself.
        Util.putIntInSharedPref(game, "OBB_DOWNLOAD_CONSENT_ASKED", 1);
        OBBHelper.startOBBDownload(game, false);
        Intent start = shadowOf(game).getNextStartedActivity();
        OBBDownloaderService service = Robolectric.buildService(OBBDownloaderService.class).create().get();
        // Binds to that component then receive this service's binder, so the screen talks to the
        // real service object.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, OBBDownloaderService.class), service.onBind(null));
        return start;
    }

    @Test
    public void startedDownloadEndsInTheLicensingFailure() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Intent start = startDownloadWithABoundService(game);

        // Building the screen from the captured intent mirrors the launch the helper requested.
        OBBDownloaderActivity downloader = Robolectric.buildActivity(OBBDownloaderActivity.class, start).setup().get();
        idle();
        // Started services are recorded on the shared application, so the start is visible through
        // the game activity's shadow.
        assertEquals(OBBDownloaderService.class.getName(),
                shadowOf(game).getNextStartedService().getComponent().getClassName());
        DownloaderFragment dialog = (DownloaderFragment) downloader.getSupportFragmentManager().findFragmentByTag("DownloaderFragment");
        // The status text is taken as the first child of the fragment's root view.
        TextView status = (TextView) ((android.view.ViewGroup) dialog.getView()).getChildAt(0);
        assertTrue(status.getText().toString(), status.getText().toString().contains("licence"));
    }

    @Test
    public void recreatedDownloadScreenStillShowsTheServiceState() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Intent start = startDownloadWithABoundService(game);

        ActivityController<OBBDownloaderActivity> controller = Robolectric.buildActivity(OBBDownloaderActivity.class, start).setup();
        idle();
        // recreate destroys and rebuilds the activity; the fragment found again by tag must still
        // show the service's licence status, so the new instance reconnects to the service.
        controller.recreate();
        idle();
        DownloaderFragment dialog = (DownloaderFragment) controller.get().getSupportFragmentManager().findFragmentByTag("DownloaderFragment");
        TextView status = (TextView) ((android.view.ViewGroup) dialog.getView()).getChildAt(0);
        assertTrue(status.getText().toString(), status.getText().toString().contains("licence"));

        controller.pause().stop().destroy();
        // Tearing the screen down completely must stop the download service.
        assertEquals(OBBDownloaderService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
    }
}
