/*
 * Runs one runtime-permission request for a Unity caller inside a transparent, UI-less fragment
 * and sends the result back through UnityController. onCreate reads the callback target, two HTML
 * messages and the permission name from the arguments. Each onResume calls showDialog, which
 * reports at once if the permission is granted, requests POST_NOTIFICATIONS directly, or shows an
 * education dialog whose Proceed button starts the system prompt. onRequestPermissionsResult
 * reports a grant, goes back to showDialog while a rationale may still be shown, and otherwise
 * offers an app-settings dialog. Reporting goes through sendPermissionStatusToUnity, which
 * serializes the PermissionInfo and then removes the fragment by its tag.
 */
package com.veldatro.plugins.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.veldatro.plugins.util.R;
import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

import java.util.Arrays;

/**
 * Fragment class to show Permission Rationale or leading an user to App settings screen and request for permission .
 */
public class PermissionRequestFragment extends Fragment {
    /**
     * Request code sent with the single-permission request in askPermissions.
     */
    private static final int REQUEST_CODE = 1234598966;
    /**
     * Tag that removeFragment looks up, so the fragment has to be committed under exactly this
     * name to be removed after it reports.
     */
    static final String FRAGMENT_NAME = "PermissionRequestFragment";

    /**
     * Filled from the arguments in onCreate: the first two address the Unity callback, and the
     * last two are HTML texts shown in the dialogs.
     */
    private String gameObjectName, functionName, educationMessage, appSettingsMessage;
    /**
     * Kept so showDialog can skip building a new dialog while one is visible, and so onPause can
     * dismiss them.
     */
    private AlertDialog appSettingsDialog, educationDialog;
    /**
     * Stays null when there are no arguments; sendPermissionStatusToUnity then sends an empty JSON
     * string instead of an array.
     */
    private PermissionInfo permissionInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            gameObjectName      = arguments.getString("gameObject");
            functionName        = arguments.getString("functionName");
            educationMessage    = arguments.getString("educationalMessage");
            appSettingsMessage  = arguments.getString("appSettingsMessage");

            String permissionName = arguments.getString("permissionName");
            // Every check and request in this class uses permissionInfo.getName().
            permissionInfo = new PermissionInfo(getContext(), permissionName);
        } else {
            printLog("Arguments are null, so cannot show permission dialog");
            // With no arguments the empty result is sent at once and the fragment asks to be
            // removed.
            sendPermissionStatusToUnity();
        }

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        printLog("PermissionRequestFragment.onCreateView()");
        // A plain transparent view lets the fragment sit over the game without hiding it; all
        // interaction happens in the dialogs.
        View view = new View(getActivity());
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    private void showDialog() {
        // Together with the next guard, this stops a second dialog from stacking when onResume
        // runs while one is already up.
        if (educationDialog != null && educationDialog.isShowing()) {
            return;
        }

        if (appSettingsDialog != null && appSettingsDialog.isShowing()) {
            return;
        }

        printLog("PermissionRequestFragment.showDialog()");
        // The grant check comes first, so a granted permission, or POST_NOTIFICATIONS below API
        // 33, is reported without any dialog.
        if (isPermissionGranted(getActivity(), permissionInfo.getName())) {
            sendPermissionStatusToUnity();
        } else if(permissionInfo.getName().contains("POST_NOTIFICATIONS")) {
            // POST_NOTIFICATIONS is requested directly, without the education dialog
            askPermissions();
        } else {
            // Any other permission gets an explanation first, and only its Proceed button calls
            // askPermissions.
            showEducationDialog();
        }
    }


    @Override
    public void onResume() {
        printLog("Called Resume: " + toString());
        super.onResume();
        // Running the flow on every resume also covers coming back from the settings screen: if
        // the user granted the permission there, the grant check in showDialog reports it.
        showDialog();
    }

    @Override
    public void onPause() {
        printLog("Called pause: " + toString());
        super.onPause();
        // Dialogs are dismissed on pause, for example while the system prompt or the settings
        // screen is in front; on resume showDialog starts again from the grant check.
        if (educationDialog != null) {
            educationDialog.dismiss();
        }

        if (appSettingsDialog != null) {
            appSettingsDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        printLog("PermissionRequestFragment.onRequestPermissionsResult()->>called, Permissions: " + Arrays.toString(permissions));
        printLog("PermissionRequestFragment.onRequestPermissionsResult()->>called, Permissions: " + Arrays.toString(grantResults));

        // Only the first entry is read, which fits the one-permission array that askPermissions
        // sends.
        if (grantResults.length > 0) {

            // POST_NOTIFICATIONS is reported whatever the user chose, so a denial never leads to
            // the rationale or settings dialogs for it.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED || permissions[0].contains("POST_NOTIFICATIONS")) {
                sendPermissionStatusToUnity();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // After a denial this is true while the system will still show its prompt, and
                // false once the user chose not to be asked again, which leaves the settings
                // screen as the only way.
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionInfo.getName());

                // permission Denied but we are able to show Education dialog another time
                if (shouldShowRationale) {
                    showDialog();

                    // User has Denied permission dialog and Check Never asked again (Don't ask me again) so cannot ask any permission without redirect to App settings
                } else {
                    showAppSettingDialog();
                }
            }
        } else {
            // An empty result array still reports the current state, so the fragment does not stay
            // waiting.
            printLog("Request Code is not matched: " + requestCode);
            sendPermissionStatusToUnity();
        }
    }
    
    /**
     * Sends the permission info as JSON to Unity and removes this fragment.
     */
    private void sendPermissionStatusToUnity() {
        if (permissionInfo != null) {
            // Wrapping the info in a one-element array means Unity receives a JSON array for a
            // real request.
            PermissionInfo permissionInfos[]= new PermissionInfo[1];
            permissionInfos[0] = permissionInfo;

            printLog("Returning " + new Gson().toJson(permissionInfos));
            UnityController.sendMessageToUnity(gameObjectName, functionName, new Gson().toJson(permissionInfos));
        } else {
            printLog("Returning null");
            UnityController.sendMessageToUnity(gameObjectName, functionName, new Gson().toJson(""));
        }
        // The fragment is removed after each report, so a later request needs a new fragment.
        this.removeFragment();
    }

    private static boolean canAskPermission(Activity activity, PermissionInfo permissionInfo) {
        if (isPermissionGranted(activity, permissionInfo.getName())) {
            return false;
        } else if (isPermissionGranted(activity, permissionInfo.getName()) == false && PermissionManager.canShowRationalDialog(activity, permissionInfo.getName())) {
            return true;
        } else {
            return !isPermissionGranted(activity, permissionInfo.getName());
        }
    }

    private void removeFragment() {
        // The lookup goes by tag rather than removing this instance, so if the fragment was added
        // under another tag nothing is removed.
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        Fragment       frag             = fragmentManager.findFragmentByTag(FRAGMENT_NAME);
        if (frag != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(frag);
            ft.commit();
        }
    }

    private void askPermissions() {
        // Fragment.requestPermissions sends the result to this fragment's
        // onRequestPermissionsResult.
        this.requestPermissions(new String[]{permissionInfo.getName()}, REQUEST_CODE);
    }

    private void showEducationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        alertDialogBuilder.setMessage(Html.fromHtml(educationMessage));
        // Together with the key listener this keeps the user from cancelling, so one of the two
        // buttons must be chosen.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(R.string.education_popup_title);
        alertDialogBuilder.setPositiveButton(R.string.rg_proceed, new EducationPopupDialogListener());
        alertDialogBuilder.setNegativeButton(R.string.rg_not_now, new EducationPopupDialogListener());

        educationDialog = alertDialogBuilder.create();
        // The listener returns true for every key, so all key events, back included, are consumed
        // while the dialog shows.
        educationDialog.setOnKeyListener(getOnKeyListener());
        educationDialog.show();
    }

    private void showAppSettingDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        alertDialogBuilder.setMessage(Html.fromHtml(appSettingsMessage));
        // Not cancelable, for the same reason as the education dialog: the user must pick Settings
        // or Not now.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(R.string.app_settings_popup_title);
        alertDialogBuilder.setPositiveButton(R.string.rg_app_settings, new AppSettingsPopupDialogListener());
        alertDialogBuilder.setNegativeButton(R.string.rg_not_now, new AppSettingsPopupDialogListener());

        appSettingsDialog = alertDialogBuilder.create();
        appSettingsDialog.setOnKeyListener(getOnKeyListener());
        appSettingsDialog.show();
    }

    private static void printLog(String message) {
        // All messages are logged at debug level under one tag, so logcat can be filtered by it.
        Log.d("RG_Permission", message);
    }

    private class EducationPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    PermissionRequestFragment.printLog("BUTTON_POSITIVE Pressed");
                    // The dialog field still points to this dialog after it is dismissed, but the
                    // isShowing check in showDialog lets a new one be built later.
                    askPermissions();
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    // Not now sends the current, ungranted state to Unity and removes the
                    // fragment.
                    sendPermissionStatusToUnity();
                    PermissionRequestFragment.printLog("BUTTON_NEGATIVE Pressed");
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    PermissionRequestFragment.printLog("BUTTON_NEUTRAL Pressed");
                    dialog.dismiss();
                    break;
            }
        }
    }

    private class AppSettingsPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    PermissionRequestFragment.printLog("BUTTON_POSITIVE Pressed");
                    dialog.dismiss();
                    // Nothing is reported here; when the user returns, onResume calls showDialog,
                    // which reports if the permission was granted in settings.
                    Util.openAppSettings(getActivity());
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    // Declining the settings route ends the request with the denied state.
                    sendPermissionStatusToUnity();
                    PermissionRequestFragment.printLog("BUTTON_NEGATIVE Pressed");
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    PermissionRequestFragment.printLog("BUTTON_NEUTRAL Pressed");
                    dialog.dismiss();
                    break;
            }
        }
    }

    private DialogInterface.OnKeyListener getOnKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only back shows the toast; other keys are consumed silently because true is
                    // returned for all of them.
                    Util.showToast(getActivity(), "Sorry! You Cannot Go Back At This Stage", Toast.LENGTH_SHORT);
                }
                return true;
            }
        };
    }

    /**
     * Checks if the requested permission is granted or not.
     *
     * @param context    a valid context
     * @param permission the name of the permission
     * <p>
     * @return true if the permission is granted false otherwise
     */
    protected static boolean isPermissionGranted(Context context, String permission) {
        // POST_NOTIFICATIONS counts as granted below API 33
        if ((DeviceUtility.getDeviceAPILevel() < Build.VERSION_CODES.TIRAMISU) && permission.contains("POST_NOTIFICATIONS")) {
            return true;
        }
        // Any result other than PERMISSION_GRANTED counts as not granted.
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
