/*
 * Exercises the plug-in's on-screen features inside a Robolectric activity: the location-service
 * callback, the permission flow with its education and settings dialogs, the frame and image
 * progress bars, and the progress bar's placement arithmetic. Every test starts from a fresh
 * activity that Util receives as its context, with the recorded UnityPlayer messages cleared. Work
 * the plug-in posts to the main thread runs only when the test drains the main looper, so each
 * check follows an idle step. The drawing and fill threads run in real time and get a real sleep
 * instead.
 */
package com.veldatro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.veldatro.plugins.location.RGFuseLocationService;
import com.veldatro.plugins.progressbar.ProgressBarManager;
import com.veldatro.plugins.progressbar.RGProgressBarView;
import com.veldatro.plugins.progressbar.frame.ProgressBarFrame;
import com.veldatro.plugins.progressbar.hoteltran2.ProgressBarView;
import com.veldatro.plugins.progressbar.hoteltran2.RGProgressBar;
import com.veldatro.plugins.utilities.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PluginScreensTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the content view that
        // content() returns exists and can take added views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Plug-in calls read their context from Util, so this points them at this test's activity
        // rather than one left by an earlier test.
        Util.setContext(activity);
        // Several tests compare the whole message list as a string, so anything left over from an
        // earlier test would break those equalities.
        UnityPlayer.clearMessages();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper; delayed tasks stay queued, which is why
        // idleFor is used where a delay is expected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private Fragment permissionFragment() {
        // Looks the fragment up by the tag it was added under; null means the permission flow has
        // ended and the fragment is gone.
        return activity.getFragmentManager().findFragmentByTag("PermissionRequestFragment");
    }

    @Test
    public void locationServiceAndLastLocation() {
        // With GPS enabled, the expected result is one
        // RGLocationManager.OnLocationServiceNativeCallback message with an empty argument.
        LocationManager lm = (LocationManager) activity.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RGFuseLocationService.askForLocationService(activity);
        assertEquals("[RGLocationManager.OnLocationServiceNativeCallback()]", UnityPlayer.messages().toString());

        // No location was ever set on the shadow, so all four fields of the expected JSON are
        // zero.
        assertEquals("{\"latitude\":0.0,\"longitude\":0.0,\"accuracy\":0.0,\"time\":0}",
                RGFuseLocationService.getUserLastLocation(activity));
    }

    @Test
    public void grantedPermissionIsReportedAndTheScreenRemoved() {
        // Granting the permission beforehand lets the request complete with no dialog; the result
        // goes to the object and method set on the next line as a JSON array of name and isGranted
        // pairs.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Util.setInfoForPermissionCallback("PermGO", "OnPermission");
        Util.requestForPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, "t", "We need it", "Yes", "No");
        idle();
        assertEquals("[PermGO.OnPermission([{\"name\":\"android.permission.ACCESS_FINE_LOCATION\",\"isGranted\":true}])]",
                UnityPlayer.messages().toString());
        // A second idle runs work queued by the first, such as removing the fragment, before the
        // test checks that it is gone.
        idle();
        assertNull(permissionFragment());
    }

    @Test
    public void deniedPermissionLeadsToSettingsAndNotNowReports() {
        Util.setInfoForPermissionCallback("PermGO", "OnPermission");
        // CAMERA is not granted, so the flow first shows an education dialog; its positive button
        // leads to the system request, which shows up as a started activity carrying the
        // permission names.
        Util.requestForPermission(activity, Manifest.permission.CAMERA, "t", "We need the camera", "Yes", "No");
        idle();
        AlertDialog education = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission needed", shadowOf(education).getTitle().toString());
        education.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Manifest.permission.CAMERA, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);

        // the system answers "denied, don't ask again": no rationale, so the app-settings dialog
        permissionFragment().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The title tells the settings dialog apart from the education dialog. Its positive button
        // opens the app-details settings screen, and no message is sent yet because the game hears
        // only when the flow ends.
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Allow in settings", shadowOf(settings).getTitle().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertTrue(UnityPlayer.messages().isEmpty());

        // back from settings, still denied: "Not now" reports to the game and ends the flow
        activity.getFragmentManager().beginTransaction().detach(permissionFragment()).commitNow();
        // Detaching and re-attaching with commitNow runs the fragment through its lifecycle
        // synchronously, as it does when the user returns from settings; the negative button of
        // the dialog then shown is the one clicked.
        activity.getFragmentManager().beginTransaction().attach(permissionFragment()).commitNow();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[PermGO.OnPermission([{\"name\":\"android.permission.CAMERA\",\"isGranted\":false}])]",
                UnityPlayer.messages().toString());
        assertNull(permissionFragment());
    }

    @Test
    public void frameProgressBarShowsAndHides() throws InterruptedException {
        // Frame images are passed as one comma-separated string of asset paths.
        ProgressBarManager.setImageAndLayoutForFrameProgressBar(activity, 2, "loader/1.png,loader/2.png");
        ProgressBarManager.showProgressBar(activity, "center", 5);
        idle();
        assertTrue(ProgressBarManager.isProgressBarRunning());
        // The frame is expected as the last child of the content view, so it draws above the
        // activity's own views.
        assertTrue(content().getChildAt(content().getChildCount() - 1) instanceof ProgressBarFrame);
        Thread.sleep(200); // the drawing thread marks itself running when it starts
        ProgressBarManager.hideProgressBar(activity);
        // idleFor moves the looper clock on by 200 ms and runs whatever falls due in that span,
        // including any delayed removal posted by the hide call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(ProgressBarManager.isProgressBarRunning());
        // Every child is checked, not only the last, so a frame left further down still fails the
        // test.
        for (int i = 0; i < content().getChildCount(); i++) {
            assertFalse(content().getChildAt(i) instanceof ProgressBarFrame);
        }
    }

    @Test
    public void frameProgressBarShownAgainRightAfterHidingStaysOnScreen() {
        ProgressBarManager.setImageAndLayoutForFrameProgressBar(activity, 2, "loader/1.png,loader/2.png");
        ProgressBarManager.showProgressBar(activity, "center", 5);
        idle();
        ProgressBarManager.hideProgressBar(activity);
        ProgressBarManager.showProgressBar(activity, "center", 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(content().getChildAt(content().getChildCount() - 1) instanceof ProgressBarFrame);
        // Hides again and drains the looper so that no frame or pending task carries into the next
        // test.
        ProgressBarManager.hideProgressBar(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void positionsAndScaleFactors() {
        ProgressBarFrame frame = new ProgressBarFrame(activity, 2160, 1440, 3, null);
        // Constructed with 2160x1440 and later placed on 1080x720, the scaling functions map 100
        // to 200 on both axes.
        assertEquals(200f, RGProgressBarView.getScaledWidth(100), 0.01f);
        assertEquals(200f, RGProgressBarView.getScaledHeight(100), 0.01f);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The mixed-case "RIGHT_BOTTOM" shows that position names are matched regardless of case.
        String[] positions = {"center", "left_top", "left_bottom", "right_top", "RIGHT_BOTTOM"};
        // For a 200x100 bitmap on a 1080x720 area with margin 5: center gives (1080-200)/2 = 440
        // and (720-100)/2 = 310, bottom gives 720-100-5 = 615, right gives 1080-200-5 = 875, and
        // left or top is the margin 5.
        int[][] expected = {{440, 310}, {5, 5}, {5, 615}, {875, 5}, {875, 615}};
        for (int i = 0; i < positions.length; i++) {
            frame.setPosition(bitmap, positions[i], 5, 1080, 720);
            assertEquals(positions[i], expected[i][0], frame.bitmapLeft);
            assertEquals(positions[i], expected[i][1], frame.bitmapTop);
        }
    }

    @Test
    public void scooterProgressBarShowsAndIsDestroyed() throws InterruptedException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x20 PNG encoded in memory supplies both image arguments of show.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        RGProgressBar.show(activity, png.toByteArray(), png.toByteArray());
        idle();
        // progressBarView is a static field that show fills in; the test expects it to have been
        // added to the content view.
        assertNotNull(RGProgressBar.progressBarView);
        assertTrue(content().indexOfChild(RGProgressBar.progressBarView) >= 0);
        Thread.sleep(200); // the fill thread marks itself running when it starts
        RGProgressBar.destroy(activity);
        // The looper must run before the views are checked, since the removal happens on the main
        // thread.
        idle();
        for (int i = 0; i < content().getChildCount(); i++) {
            assertFalse(content().getChildAt(i) instanceof ProgressBarView);
        }
    }
}
