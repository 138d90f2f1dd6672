package com.veldatro.plugins.utilities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.veldatro.plugins.permission.PermissionRequestFragment;

/**
 * Starts and cancels the permission flow of PermissionRequestFragment, which reports to the
 * receiver kept in PermissionUtil.
 */
public class PermissionDialog {

    private static final String FRAGMENT_NAME = "PermissionRequestFragment";
    private static Activity activity;

    /**
     * context must be an Activity. The title and button texts come from the plug-in's string
     * resources, so only the message is handed on (as education and app-settings message).
     */
    public static void requestForPermission(Context context, String permission, String title, String message,
                                            String positiveText, String negativeText) {
        activity = (Activity) context;
        Bundle bundle = new Bundle();
        bundle.putString("gameObject", PermissionUtil.gameObjectName);
        bundle.putString("functionName", PermissionUtil.functionName);
        bundle.putString("permissionName", permission);
        bundle.putString("educationalMessage", message);
        bundle.putString("appSettingsMessage", message);
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.setArguments(bundle);
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_NAME).commit();
    }

    public static void cancelDialog() {
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_NAME);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }
}
