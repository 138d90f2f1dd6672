/*
 * Reports whether a runtime permission is held, answering true outright below API level 23 and
 * otherwise logging diagnostics and asking the context itself.
 */
package com.veldatro.plugins.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

public class  PermissionPatch
{
    public static boolean isPermissionGranted(Context context, String permission)
    {
        Log.d("RG_Permission","API Level is "+ DeviceUtility.getDeviceAPILevel());

        // Below API 23 permissions are granted at install, so no runtime check is made.
        if (DeviceUtility.getDeviceAPILevel() < 23)
        {
            return true;
        }else {
            Log.d("RGPlugins", "Permission: "+permission);
            Log.d("RGPlugins", "PermissionGreanted: "+ context.checkCallingOrSelfPermission(permission));
            Log.d("RGPlugins", "Can Write: "+ Environment.getExternalStorageDirectory().canWrite());

            // The context must be an Activity here, or the cast throws ClassCastException.
            return ((Activity) context).checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
