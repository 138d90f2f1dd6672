/*
 * Static helpers for an Android plugin: toasts and dialogs, permission checks, reading and writing
 * files in private, external and asset storage, JSON and SharedPreferences accessors, Java
 * serialization, zip extraction, network and device queries, and logging. The only shared state is
 * the static context, which setContext fills. The overloads without a Context parameter read it,
 * so they depend on setContext having run first. Most helpers catch their own exceptions and hand
 * back a fallback such as null, "", false, 0 or -1 instead of throwing. The stream readers and
 * writers close the streams they are given through closeStream.
 */
package com.veldatro.plugins.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util implements RGDebugTags {

    /**
     * Null until setContext runs. It is read by the no-context overloads, and
     * deserializeObject(byte[]) replaces it with its application context.
     */
    public static Context context;

    /**
     * Sets the shared context used by the helpers that take no context parameter.
     *
     * @param context1 context to keep
     */
    public static void setContext(Context context1) {
        context = context1;
    }

    /**
     * Set debug flag to handle logs
     *
     * @param isDebug: true/ false
     */
    public static void setDebugFlag(boolean isDebug) {
        RGPluginsLog.importantLog("Util->setDebugFlag->>Set debug flag for Native Logs: " + isDebug);
        RGPluginsLog.isDebug = isDebug;
    }

    /**
     * Check whether app is in Pinned Mode or not.
     *
     * @return boolean
     */
    public static boolean isAppInPinnedMode(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the PINNED state counts, so a task locked in full lock-task mode
        // (LOCK_TASK_MODE_LOCKED) reports false.
        return activityManager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_PINNED;
    }

    public static void showToast(final Context context, final String msg, final int durationTime) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(context, msg, durationTime);
                    // The message text is resized only below Android 11, where a text toast still
                    // exposes its default view. If any Exception or Error is raised in this block
                    // it is printed, and the toast is then not shown.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        TextView textMessage = (TextView) toast.getView().findViewById(android.R.id.message);
                        textMessage.setTextSize(14f);
                    }
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                }
            }
        });
    }

    public static float getScaledWidth(Context context, int unityWidth) {
        float scaleFactorWidth = 0;
        // The width base is fixed at 1024. For example, a 2048-pixel-wide screen gives a factor of
        // 2.0, so a unityWidth of 300 returns 600.0.
        scaleFactorWidth = getScaleFactorForWidth(context, 1024);
        return unityWidth * scaleFactorWidth;
    }

    public static float getScaledHeight(Context context, int unityHeight) {
        float scaleFactorHeight = 0;
        // The height base is fixed at 720. For example, a 1080-pixel-high screen gives a factor of
        // 1.5, so a unityHeight of 200 returns 300.0.
        scaleFactorHeight = getScaleFactorForHeight(context, 720);
        return unityHeight * scaleFactorHeight;
    }

    public static float getScaleFactorForWidth(Context context, int baseWidth) {
        // This is float division, so a baseWidth of 0 gives Infinity rather than throwing. The
        // screen size comes from getRealSize, so it includes system bars and follows the current
        // orientation.
        float scaleFactorWidth = (float) getScreenWidth(context) / (float) baseWidth;
        showLog("baseWidth: " + 1024 + "," + "ScreenWidth: " + getScreenWidth(context) + ", ScaleFactorWidth: " + scaleFactorWidth);
        return scaleFactorWidth;
    }

    public static float getScaleFactorForHeight(Context context, int baseHeight) {
        // This is float division on the full real display height, so a baseHeight of 0 gives
        // Infinity rather than an exception.
        float scaleFactorHeight = (float) getScreenHeight(context) / (float) baseHeight;
        showLog("baseHeight: " + 720 + "," + "ScreenHeight: " + getScreenHeight(context) + ", ScaleFactorHeight: " + scaleFactorHeight);
        return scaleFactorHeight;
    }

    /**
     * Display Dialog
     *
     * @param mContext     activity context
     * @param message      message to display
     * @param positiveText positive button text
     * @param negativeText negative button text
     * @param neutralText  neutral button text
     */
    public static void showDialog(Context mContext, String message, String positiveText, String negativeText, String neutralText) {
        RGDialog permissionDialog = new RGDialog();
        // The four texts travel to the dialog as fragment arguments under fixed keys. A null text
        // is stored as null under its key.
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("txtPositiveBtn", positiveText);
        bundle.putString("txtNegativeBtn", negativeText);
        bundle.putString("txtNeutralBtn", neutralText);
        permissionDialog.setArguments(bundle);
        // mContext must be an Activity, because the dialog is added through that Activity's
        // platform FragmentManager under the tag "RGUtilsDialog".
        permissionDialog.show(((Activity) mContext).getFragmentManager(), "RGUtilsDialog");
    }

    /**
     * Request for permission through dialog
     *
     * @param context      context used to show the dialog
     * @param permission   Manifest permission name
     * @param title        dialog title
     * @param message      dialog message
     * @param positiveText positive button text
     * @param negativeText negative button text
     */
    public static void requestForPermission(Context context, String permission, String title, String message, String
            positiveText, String negativeText) {
        PermissionDialog.requestForPermission(context, permission, title, message, positiveText, negativeText);
    }

    /**
     * Set the receiver of the permission callback
     *
     * @param gameObjectName: Game Object name
     * @param functionName:   Name of function where it will send message
     */
    public static void setInfoForPermissionCallback(String gameObjectName, String functionName) {
        // These are static fields, so only one receiver is kept at a time and each call replaces
        // the previous one.
        PermissionUtil.gameObjectName = gameObjectName;
        PermissionUtil.functionName = functionName;
    }

    /**
     * Check Permission Manually using this method
     *
     * @param context          context used for the check
     * @param permissionToAsk: permission (Manifest Paramerter) to ask which needs to be granted
     * @return true/false
     */
    public static boolean isPermissionGranted(Context context, String permissionToAsk) {
        Log.d("RG_Utils->", "API Level is " + DeviceUtility.getDeviceAPILevel());
        try {
            // Notification permission became a runtime permission at API 33. Below that, any
            // permission string containing POST_NOTIFICATIONS is reported as granted without
            // asking the system.
            if (DeviceUtility.getDeviceAPILevel() < 33 && permissionToAsk.contains("POST_NOTIFICATIONS")) {
                return true;
            }
            Log.d("RGPlugins", "Permission: " + permissionToAsk + ", PermissionGranted: " +
                    context.checkSelfPermission(permissionToAsk));
            // checkSelfPermission exists on Context only from API 23.
            return (context.checkSelfPermission(permissionToAsk)
                    == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only when an exception was caught, for example a null permissionToAsk
        // failing on contains, and that case is reported as granted.
        return true;
    }

    /**
     * Cancel Permission Dialog : Cancel the shown permission dialog from code.
     */
    public static void cancelPermissionDialog() {
        PermissionDialog.cancelDialog();
    }

    /**
     * Go to Settings Screen through code.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
        // start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static String getAppDataDir(Context context) {
        String appDiPath = null;
        // Returns null when there is no ApplicationInfo. Otherwise it returns the app's private
        // data directory path.
        if (context.getApplicationInfo() != null) {
            appDiPath = context.getApplicationInfo().dataDir;
        }
        return appDiPath;
    }

    public static String getAppDataDir() {
        String appDiPath = null;
        // Reads the static context, so calling this before setContext throws NullPointerException.
        if (context.getApplicationInfo() != null) {
            appDiPath = context.getApplicationInfo().dataDir;
        }
        return appDiPath;
    }


    // Debug log
    public static void printLog(String tag, String msg) {
        // A failure in Log.d is written to System.err instead of being passed up to the caller.
        try {
            Log.d(tag, msg);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    public static String writeFileInExternalStorage(String dirName, String fileName, String message) {
        // The result is the storage root, not the path of the written file. It is "" when writing
        // fails.
        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path + File.separator + dirName + File.separator + fileName);
        // mkdirs on the file's own path creates every parent and also a directory at the file's
        // name. The delete that follows removes that empty directory, which leaves only the
        // parents and frees the name for the new file.
        file.mkdirs();
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // getBytes encodes with the platform default charset.
            fOut.write(message.getBytes());
            Log.d("VeldaTro", "File Write to: " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            closeStream(fOut);
        }
        return path;
    }

    public static String writeFileInExternalStorage(String fileName, String message) {
        String path = Environment.getExternalStorageDirectory().toString();
        // No separator is inserted, so fileName must begin with one. For example, "/log.txt" gives
        // root + "/log.txt", while "log.txt" would land beside the storage directory's name.
        File file = new File(path + fileName);
        // As in the other overload, mkdirs followed by delete leaves the parent directories and
        // clears the file's name.
        file.mkdirs();
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            fOut.write(message.getBytes());
            Log.d("VeldaTro", "File Write to: " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            closeStream(fOut);
        }
        return path;
    }

    public static String readFileFromExternalStorage(Context context, String dir, String fileName) {
        String text;
        try {
            // The read happens only when isExternalStorageReadable holds, which requires
            // WRITE_EXTERNAL_STORAGE to be granted. Otherwise the method falls through to "".
            if (isExternalStorageReadable(context)) {
                // Uses the app-specific external files directory for dir, not the shared storage
                // root that the other read overloads use.
                File file = new File(context.getExternalFilesDir(dir), fileName);
                File parentDir = file.getParentFile();
                if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                    Log.e("RGAndroidUtils", "Directory Not Created for :" + fileName);
                    // This is the only path that returns null. Missing files and other failures
                    // give "".
                    return null;
                }
                try {
                    InputStream is = new FileInputStream(file);
                    // readDataFromInputStream closes this stream.
                    text = Util.readDataFromInputStream(is);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return "";
                }
                return text;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLanguageCode(String languageCode) {
        try {
            // The Locale constructor lowercases the language, so "EN" returns "en". A null code
            // throws inside the try, and the method then falls back to "en".
            return (new Locale(languageCode)).getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "en";
    }

    /***
     * getBitmapFromImageId
     * @param imageResId drawable resource id
     */
    public static Bitmap getBitmapFromImageId(Context context, int imageResId) {
        // getIdentifier returns 0 for a missing name, so an id from getResIDFromName that was not
        // found yields null here.
        if (imageResId > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off density scaling keeps the bitmap at the pixel size of the resource file,
            // whatever the screen density.
            options.inScaled = false;
            options.inDither = true;
            return BitmapFactory.decodeResource(context.getApplicationContext().getResources(), imageResId, options);
        }
        return null;
    }

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(path);
            // decodeStream returns null when the asset is not an image it can decode. The stream
            // is closed in either case.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return null;
    }


    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap getBitmapFromInputStream(InputStream inputStream) {

        try {
            // The caller's stream is consumed and closed here, on success as well as on failure.
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return null;
    }

    public static Bitmap resizeBitmap(Bitmap bitmapToResized, int maxSize, float scaleFactor) {
        try {
            // The result is always square, so aspect ratio is not kept. For example, maxSize 512
            // and scaleFactor 1.5 give 768 by 768. If scaling fails, for instance because the
            // target size is 0, the unchanged input is returned.
            int targetSize = (int) (maxSize * scaleFactor);
            return Bitmap.createScaledBitmap(bitmapToResized, targetSize, targetSize, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapToResized;
    }

    public static Bitmap resizeBitmap(Bitmap originalBitmap, float scaleFactor) {
        try {

            // Each side is cast to int, so it is truncated. For example, 200 by 100 at 0.33 gives
            // 66 by 33. A side that comes out as 0 throws, and the method then returns null.
            Bitmap bitmapResized = Bitmap.createScaledBitmap(originalBitmap,
                    (int) (originalBitmap.getWidth() * scaleFactor),
                    (int) (originalBitmap.getHeight() * scaleFactor), true);
            // The original is recycled after scaling unless it was returned itself, so callers
            // must not touch it again. On failure null is returned and the original is left alive.
            if (bitmapResized != originalBitmap) {
                originalBitmap.recycle();
            }
            return bitmapResized;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getResIDFromName(Context context, String resourceName) {
        // Looks up only the drawable type in this app's package. It returns 0 when no resource has
        // that name.
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    public static boolean isMobileDataConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks every network the system knows, not just the active one.
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {
            RGPluginsLog.importantLog("Util->isMobileDataConnection->>Network Type Name: " + ni.getTypeName());
            //Only WIFI Should be Block
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    // Returns false as soon as any connected network of type WIFI is found. In
                    // every other case the result is true, including when no network is connected
                    // at all.
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * getExternalStoragePath with a trailing separator
     */
    public static String getExternalStoragePath(Context context) {
        // The storage must be mounted and isExternalStorageReadable must hold. The trailing
        // separator lets callers append a file name directly.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isExternalStorageReadable(context)) {
            File mediaStorageDir = Environment.getExternalStorageDirectory();
            return mediaStorageDir.getPath() + File.separator;
        }
        return "";

    }

    public static String getExternalStoragePath() {
        // Uses the static context. Before setContext, isExternalStorageReadable gets null and
        // returns false, so the result is "".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isExternalStorageReadable(context)) {
            File mediaStorageDir = Environment.getExternalStorageDirectory();
            return mediaStorageDir.getPath() + File.separator;
        }
        return "";
    }

    public static boolean isLoggerEnabled() {
        // The Windows branch applies only on a JVM whose os.name reports Windows. Android itself
        // reports a Linux name.
        String os = System.getProperty("os.name").toLowerCase(Locale.getDefault());
        if (os.contains("windows")) {
            return true;
        }

        // The flag file is read from the root of external storage. It turns logging on when its
        // text contains "rgpluginslogs" in any letter case. A missing file reads as "".
        String readData = readFileFromExternalStorage("RGPluginsLogs.txt");

        if (readData != null && readData.toLowerCase(Locale.getDefault()).contains("rgpluginslogs")) {
            return true;
        }
        return false;
    }

    public static boolean isLoggerEnabled(Context context) {
        String os = System.getProperty("os.name").toLowerCase(Locale.getDefault());
        if (os.contains("windows")) {
            return true;
        }
        String readData = readFileFromExternalStorage(context, "RGPluginsLogs.txt");

        // The two-argument read never returns null in this class, so calling toLowerCase directly
        // is safe here.
        if (readData.toLowerCase(Locale.getDefault()).contains("rgpluginslogs")) {
            return true;
        }
        return false;
    }

    /*
            Function to read value of String from JsonObject
            Param: JSONObject: JsonObject from which you wanted to read value
            Key: Key to get string from Json Object.

     */
    public static String getStringFromJson(JSONObject jsonObject, String key) {
        // An absent key, or a key whose value cannot be read, returns null.
        return getStringFromJson(jsonObject, key, null);
    }

    public static String getStringFromJson(JSONObject jsonObject, String key, String defaultValue) {
        String value = defaultValue;
        try {
            // Android's getString also returns the text form of non-string values, so a number
            // stored under key comes back as its text.
            value = jsonObject.getString(key);
        } catch (JSONException excp) {
            showErrorLog(excp.getMessage());
        }

        return value;
    }


    public static boolean getBooleanFromJson(JSONObject jsonObject, String key) {
        boolean value = false;
        try {
            // Returns false when the key is missing or its value is not a boolean. The failure is
            // logged.
            value = jsonObject.getBoolean(key);
        } catch (JSONException excp) {
            showErrorLog(excp.getMessage());
        }

        return value;
    }

    public static void putValueInJsonObject(JSONObject obj, String key, String value) {
        try {
            // Errors are logged rather than thrown, so after a failure obj is left unchanged.
            obj.put(key, value);
        } catch (JSONException excp) {
            showErrorLog(excp.getMessage());
        }
    }

    public static void putValueInJsonObject(JSONObject obj, String key, boolean value) {
        try {
            obj.put(key, value);
        } catch (JSONException excp) {
            showErrorLog(excp.getMessage());
        }
    }

    public static void putValueInJsonObject(JSONObject obj, String key, int value) {
        try {
            obj.put(key, value);
        } catch (JSONException excp) {
            showErrorLog(excp.getMessage());
        }
    }

    public static void putValueInJsonObject(JSONObject obj, String key, double value) {
        try {
            // JSONObject rejects NaN and infinite doubles with JSONException. In that case the key
            // is not set and only a log line remains.
            obj.put(key, value);
        } catch (JSONException excp) {
            showErrorLog(excp.getMessage());
        }
    }

    public static JSONObject getJsonObject(String jsonData) {
        JSONObject jsonObj = null;
        // A null input returns null without logging. Malformed text also returns null, but is
        // logged.
        if(jsonData == null){
            return jsonObj;
        }
        try {
            jsonObj = new JSONObject(jsonData);
        } catch (JSONException excp) {
            showErrorLog(excp.getMessage());
        }

        return jsonObj;
    }

    public static SharedPreferences getSharedPref(Context context) {
        // Every one of the helpers below that takes no preference name shares this one private
        // preference file.
        return context.getSharedPreferences("RG_Push_Data", Context.MODE_PRIVATE);
    }

    public static void putStringInSharedPref(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.putString(key, value);
        // apply writes to memory at once and to disk in the background, so it does not block the
        // caller.
        editor.apply();
    }

    public static void putIntInSharedPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntFromSharedPref(Context context, String key) {
        // An absent key reads as 0, so a stored 0 and a missing key cannot be told apart.
        return getSharedPref(context).getInt(key, 0);
    }

    public static String getStringFromPref(Context context, String key) {
        return getSharedPref(context).getString(key, null);
    }

    /**
     * saveFileInExternalStorage
     */
    public static void saveFileInExternalStorage(String dir, String fileName, String message) {

        FileOutputStream fOut = null;
        try {
            // The directory is resolved under the external storage root and created if missing. An
            // existing file with the same name is truncated and overwritten.
            File root = new File(Environment.getExternalStorageDirectory(), dir);
            root.mkdirs();
            File gpxfile = new File(root, fileName);

            fOut = new FileOutputStream(gpxfile);
            fOut.write(message.getBytes());

            RGPluginsLog.d("RG_Utils->", "File Saved: " + gpxfile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            RGPluginsLog.e(e);
        } catch (IOException e) {
            RGPluginsLog.e(e);
        } finally {
            closeStream(fOut);
        }


    }

    public static boolean isFileExists(String path) {
        try {
            File file = new File(path);
            // A null path throws inside the try, so it returns false.
            return file.exists();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        return false;
    }

    public static boolean isFileExistsInAssetFolder(Context context, String foldername, String fileName) {
        try {

            // list returns only the direct entries of foldername, so nested files are not found.
            // The match is an exact, case-sensitive comparison of names.
            String[] files = context.getResources().getAssets().list(foldername);

            return Arrays.asList(files).contains(fileName);

        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        return false;
    }

    public static void deleteDirectory(String dirname) {
        File file = new File(dirname);
        deleteDirectory(file);
    }

    public static void deleteDirectory(File dirname) {
        boolean result = false;
        try {
            // Plain files list as null, so the recursion stops at them. Children are deleted
            // before their directory, because File.delete fails on a directory that is not empty.
            File[] listFiles = dirname.listFiles();
            if (listFiles != null) {
                for (File folder : listFiles) {
                    deleteDirectory(folder);
                }
            }
            result = dirname.delete();
            Log.d("TAG", "RGPlugins, dirname: " + dirname + ", Inside: " + result);
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        Log.d("TAG", "RGPlugins, dirname: " + dirname + ", DeletedDirectoryResult: " + result);
    }

    public static void createDirectory(File dirname) {
        try {
            // Only the parent of dirname is created, with mkdir, so it succeeds only when the
            // grandparent already exists. A path with no parent throws inside the try and is only
            // logged.
            String fileName = dirname.getParent();
            File file = new File(fileName);
            file.mkdir();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
    }

    public static void createParentDirectories(String fileName) {
        try {
            File file = new File(fileName);
            String path = file.getParent();
            File dirs = new File(path);
            // Creates every missing ancestor. For example, "/a/b/c.txt" creates /a and /a/b but
            // not c.txt.
            dirs.mkdirs();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }

    }

    public static String getFileName(String path) {
        try {
            File file = new File(path);
            // Returns the last path segment, for example "c.txt" for "/a/b/c.txt".
            return file.getName();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        return "";
    }

    /**
     * deleteFileFromExternalStorage
     */
    public static void deleteFileFromExternalStorage(String dir, String fileName) {

        try {
            File root = new File(Environment.getExternalStorageDirectory(), dir);
            // The directory is created if it is missing, so it exists after the call even when
            // there was no file to delete.
            root.mkdirs();
            File gpxfile = new File(root, fileName);
            gpxfile.delete();

            // exists is checked after the delete, so the log shows false when the delete
            // succeeded.
            RGPluginsLog.d("RG_Utils->", "Delete File: " + gpxfile.getAbsolutePath() + ": " + gpxfile.exists());

        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
    }

    public static void saveFileInPrivateStorage(Context context, String fileName, String message) {

        FileOutputStream fOut = null;
        try {
            // Any old copy is removed first. openFileOutput then creates the file in the app's
            // private files directory.
            context.deleteFile(fileName);
            fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fOut.write(message.getBytes());

            RGPluginsLog.d("RG_Utils->", fileName + " Saved");
            // The early return skips the "Not Saved" log, and the finally block still closes the
            // stream before returning.
            return;
        } catch (FileNotFoundException e) {
            RGPluginsLog.e(e);
        } catch (IOException e) {
            RGPluginsLog.e(e);
        } finally {
            closeStream(fOut);
        }

        RGPluginsLog.d("RG_Utils->", fileName + " Not Saved");

    }


    /**
     * readFileFromExternalStorage
     */
    public static String readFileFromExternalStorage(Context context, String fileName) {
        String text;
        try {
            // context is not used. The file is resolved directly under the external storage root,
            // and any failure to open or read it gives "".
            File root = new File(Environment.getExternalStorageDirectory(), fileName);

            try {
                InputStream is = new FileInputStream(root);
                text = Util.readDataFromInputStream(is);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

            return text;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * readFileFromExternalStorage
     */
    public static String readFileFromExternalStorage(String fileName) {
        String text;
        try {
            File root = new File(Environment.getExternalStorageDirectory(), fileName);

            try {
                InputStream is = new FileInputStream(root);
                // A missing file is logged and gives "", which lets callers such as
                // isLoggerEnabled treat an absent file as empty.
                text = Util.readDataFromInputStream(is);
            } catch (FileNotFoundException e) {
                // Cannot find file error
                RGPluginsLog.d("Cannot find file at " + root.getPath());
                return "";
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * isExternalStorageReadable
     */
    public static boolean isExternalStorageReadable(Context context) {
        try {
            // Readability is decided by the WRITE_EXTERNAL_STORAGE grant. Through
            // isPermissionGranted, an error during that check counts as granted.
            if (context != null && Util.isPermissionGranted(context.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String state = Environment.getExternalStorageState();
                // Both read-write and read-only mounts count as readable.
                return Environment.MEDIA_MOUNTED.equals(state) ||
                        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static String readFileFromPrivateStorage(Context context, String fileName) {

        try {
            // Reads from the app's private files directory. Unlike the external-storage readers, a
            // missing file here returns null.
            InputStream is = context.openFileInput(fileName);
            return Util.readDataFromInputStream(is);
        } catch (FileNotFoundException e) {
            RGPluginsLog.e(e);
        }

        return null;
    }

    public static Bitmap readBitmapFromAssets(Context context, String name) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(name);
            // getBitmapFromInputStream already closes the stream. The finally block then calls
            // closeStream on it again.
            return getBitmapFromInputStream(inputStream);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return null;
    }


    public static String readFileFromAsset(String name) {
        // Uses the static context. Before setContext this throws NullPointerException, which the
        // IOException catch does not cover.
        return readFileFromAsset(context, name);
    }

    public static String readFileFromAsset(Context context, String name) {
        String assetData = "";
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(name);
            // A missing asset gives null, while an empty asset gives "". The stream is closed by
            // readDataFromInputStream.
            assetData = Util.readDataFromInputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            RGPluginsLog.e(e);
            assetData = null;
        }
        return assetData;
    }

    public static byte[] readFileBytesFromAssetFolder(Context context, String name) {
        try {
            // readBytesFromInputStream closes the asset stream. A failure to open the asset
            // returns null without logging.
            return readBytesFromInputStream(context.getAssets().open(name));
        } catch (IOException e) {
            return null;
        }
    }

    public static long getFileLength(String path) {
        try {
            File file = new File(path);
            // File.length returns 0 for a missing file, so a missing file and an empty one look
            // the same.
            return file.length();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        return 0;
    }

    public static long getLastModifiedDate(String path){
        try {
            File file = new File(path);
            // lastModified is in milliseconds since the epoch, and 0 for a missing file.
            return file.lastModified();
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        return 0L;
    }


    public static String readValueFromMetaData(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A missing key, or an app with no meta-data, leaves value null.
            Object metaValue = bundle != null ? bundle.get(key) : null;
            if (metaValue != null) {
                // Meta-data values keep their parsed type, so a numeric value comes back as its
                // text, for example an Integer 5 becomes "5".
                value = metaValue.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            RGPluginsLog.e(e);
        }
        return value;
    }

    public static String getStringFromPrefrences(Context context, String preferenceName, String key, String def) {
        SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // def is returned when the key is absent. If the key holds a value of another type,
        // SharedPreferences throws ClassCastException, and this method lets it pass up.
        return pref.getString(key, def);
    }

    public static void putStringInPrefrences(Context context, String preferenceName, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }


    public static void putIntInPrefrences(Context context, String preferenceName, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntFromPrefrences(Context context, String preferenceName, String key, int def) {
        SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return pref.getInt(key, def);
    }

    /**
     * Removing a key that is absent leaves the file unchanged.
     */
    public static void deleteKeyFromPrefrences(Context context, String preferenceName, String key) {
        SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    public static String getTimestamp() {
        String date_format = "yyyyMMddHHmmss";
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. The 14-digit
        // local-time result sorts correctly as plain text.
        SimpleDateFormat sdf = new SimpleDateFormat(date_format, Locale.ENGLISH);
        return sdf.format(Calendar.getInstance().getTime());
    }


    public static boolean isNetworkConnected(Context context) {
        // A null context or a missing ConnectivityManager reports connected. A network that is
        // still connecting also counts as connected.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            }
        }
        return true;
    }

    public static boolean isNetworkConnected() {
        // Before setContext the static context is null, so this returns true.
        return isNetworkConnected(context);
    }


    public static boolean isStringValid(String str) {
        // Only null and "" are invalid, so a string of spaces counts as valid.
        return (str == null || str.isEmpty()) ? false : true;
    }


    /**
     * Serialize an object.
     *
     * @param context Application context.
     * @param obj     Object that needs to be serialized.
     * @param path    Path where we want to save.
     */
    public static void serializeObject(Context context, Object obj, String path) {
        // Paths are resolved under getDir(""), the same base that deserializeObject and
        // deleteSerializedObject use, so a path written here is found by them.
        context = context.getApplicationContext();
        ObjectOutputStream objectOutputStream = null;
        try {
            File file = new File(context.getDir("", Context.MODE_PRIVATE).getAbsolutePath()
                    + File.separator + path);
            // createNewFile does not create missing subdirectories. A path inside a directory that
            // does not yet exist therefore fails and is only logged.
            file.createNewFile();
            Util.showLog("Serialize: " + file.getAbsolutePath());
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
            // obj must be Serializable. Otherwise writeObject throws, the error is logged, and the
            // file is left truncated.
            objectOutputStream.writeObject(obj);
        } catch (Exception e) {
            Util.showErrorLog(e.getMessage());
        } finally {
            closeStream(objectOutputStream);
        }
    }

    /**
     * Deserialize an object.
     *
     * @param context Application context.
     * @param path    Path where we saved.
     * @return deserialized object.
     */
    public static Object deserializeObject(Context context, String path) {
        context = context.getApplicationContext();
        Object resultObj = null;
        ObjectInputStream objectInputStream = null;
        try {
            File file = new File(context.getDir("", Context.MODE_PRIVATE).getAbsolutePath()
                    + File.separator + path);
            Util.showLog("Deserialize: " + file.getAbsolutePath());
            objectInputStream = new ObjectInputStream(new FileInputStream(file));
            // A missing file, unreadable data or an unknown class gives null, and the cause is
            // only logged.
            resultObj = objectInputStream.readObject();
        } catch (Exception e) {
            Util.showErrorLog(e.getMessage());
        } finally {
            closeStream(objectInputStream);
        }
        return resultObj;
    }

    public static byte[] serializeObject(Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            // ObjectOutputStream buffers its data, so the flush is needed before toByteArray, or
            // the returned bytes could be cut short.
            out.flush();
            return bos.toByteArray();
        } catch (Exception e) {
            Util.showErrorLog(e.getMessage());
        } finally {
            closeStream(out);
            closeStream(bos);
        }
        return null;
    }

    public static Object deserializeObject(byte[] bytes) {
        // This touches the static context only when setContext has been called.
        if (context != null) {
            context = context.getApplicationContext();
        }
        Object obj = null;
        ObjectInputStream objectInputStream = null;
        // A null bytes array throws here, before the try, so the NullPointerException reaches the
        // caller.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            obj = objectInputStream.readObject();
        } catch (Exception e) {
            Util.showErrorLog(e.getMessage());
        } finally {
            // Only the byte stream is closed. Closing the object stream would add nothing, because
            // it wraps only memory.
            closeStream(byteArrayInputStream);
        }

        return obj;
    }

    public static void copyInputStreamToOutputStream(final InputStream in, final OutputStream out) {
        try {
            int read = 0;
            byte[] bytes = new byte[2048];
            System.out.println("in.available() ==> " + in.available());
            StringBuffer buffer = new StringBuffer();
            while ((read = in.read(bytes)) != -1) {
                out.write(bytes, 0, read);
                // Each chunk is decoded as UTF-8 only for the log. A multi-byte character split
                // across two chunks shows as replacement characters in the log, but the copied
                // bytes are unchanged.
                String partString = new String(bytes, 0, read, "utf-8");
                buffer.append(partString);
            }
            showLog("copyInputStreamToOutputStream()->>Data: " + buffer.toString());
        } catch (Exception e) {
            showErrorLog(e.getMessage());
        } finally {
            // Both streams are closed here, so callers must not use either one after the copy.
            closeStream(in);
            closeStream(out);
        }

    }

    /**
     * Delete serialized object.
     *
     * @param context Application context.
     * @param path    Path where we saved.
     */
    public static void deleteSerializedObject(Context context, String path) {
        context = context.getApplicationContext();
        try {
            // This is the same getDir("") base the serializer writes to. A missing file is
            // ignored.
            File file = new File(context.getDir("", Context.MODE_PRIVATE).getAbsolutePath()
                    + File.separator + path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Util.showErrorLog(e.getMessage());
        }
    }

    /**
     * This method is used to read string data from InputStream
     *
     * @param is this InputStream where we want to read
     * @return data read from InputStream
     */
    public static String readDataFromInputStream(InputStream is) {
        // Both the given stream and the reader are closed. An IOException partway through returns
        // the text read so far. Because lines are joined with "\n", "a\r\nb\n" comes back as
        // "a\nb", without the final newline.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb1 = new StringBuilder();
        try {
            String line = null;
            String separator = "";
            // readLine drops line terminators, so lines are joined back with "\n". Bytes are
            // decoded with the platform default charset.
            while ((line = reader.readLine()) != null) {
                sb1.append(separator).append(line);
                separator = "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(is);
            closeStream(reader);
        }
        return sb1.toString();
    }

    public static byte[] readBytesFromInputStream(InputStream inputStream) {
        byte[] data = null;
        ByteArrayOutputStream stream =null;
        try {
            int nRead;
             // The data is read in 8 KB chunks, and data is then reused to hold the full result.
             // An IOException returns null. A null inputStream throws NullPointerException, which
             // is not caught here.
             data = new byte[1024 * 8];
              stream = new ByteArrayOutputStream();
            while ((nRead = inputStream.read(data)) != -1) {
                stream.write(data, 0, nRead);
            }
            data = stream.toByteArray();
        }catch (IOException ioException){
            ioException.printStackTrace();
            data = null;
        } finally {
            Util.closeStream(inputStream);
            Util.closeStream(stream);
        }
        return data;
    }

    public static void closeStream(Object obj) {
        try {
            if (obj != null) {
                // Null and objects that are not Closeable are ignored. An IOException during close
                // is printed, not thrown.
                if (obj instanceof InputStream) {
                    InputStream inputStream = (InputStream) obj;
                      inputStream.close();
                } else if (obj instanceof OutputStream) {
                    OutputStream outputStream = (OutputStream) obj;
                    try {
                        // Flushing first pushes out any buffered bytes. The inner finally closes
                        // the stream even if the flush throws.
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } else if (obj instanceof ZipInputStream) {
                    ZipInputStream zipInputStream = (ZipInputStream) obj;
                    zipInputStream.close();
                } else if (obj instanceof Closeable) {
                    ((Closeable) obj).close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static final String getStringValueFromJson(JSONObject jsonObject, String key) {
        String defaultValue = null;
        try {
            // An absent key returns null, and the exception is logged.
            defaultValue = jsonObject.getString(key);

        } catch (JSONException excp) {
            RGPluginsLog.e(excp);
        }

        return defaultValue;
    }

    public static String readFile(String filePath) {
        try {

            // A missing file returns null. Otherwise readDataFromInputStream reads the whole file
            // and closes the stream.
            FileInputStream inputStream = new FileInputStream(filePath);

            return Util.readDataFromInputStream(inputStream);

        } catch (FileNotFoundException e) {
            RGPluginsLog.e(e);
        }
        return null;
    }

    public static boolean writeFile(String filePath, String filedata) {
        FileOutputStream fOut = null;
        try {
            // createFile makes any missing parent directories first. The stream is then opened in
            // truncating mode, so old content is replaced.
            createFile(new File(filePath));
            fOut = new FileOutputStream(filePath, false);
            fOut.write(filedata.getBytes());

            // true is returned before the finally block closes the stream. An error during that
            // flush or close is only printed and does not change the result.
            return true;
        } catch (Exception e) {
            RGPluginsLog.d("Error in Writing File at " + filePath);
            RGPluginsLog.e(e);

        } finally {
            closeStream(fOut);
        }
        return false;
    }

    public static boolean copyFile(String sourceFile, String destFile) {
        FileChannel src = null;
        FileChannel dst = null;

        try {
            // Opening destFile in "rw" mode creates it if missing, but not its parent directories.
            // A missing sourceFile throws, and the method then returns false.
            src = new RandomAccessFile(sourceFile, "r").getChannel();
            dst = new RandomAccessFile(destFile, "rw").getChannel();

            // transferFrom is given Long.MAX_VALUE as the count, so it copies until the source
            // runs out. It copies at most what one call transfers, and dst is then truncated to
            // the copied length, so no trailing bytes of a longer destFile remain.
            long copied = dst.transferFrom(src, 0, Long.MAX_VALUE);
            dst.truncate(copied);
            return true;
        } catch (Exception e) {
            RGPluginsLog.d("Error in Writing File at " + destFile);
            RGPluginsLog.e(e);
        } finally {
            closeStream(src);
            closeStream(dst);
        }
        return false;
    }

    public static void createFile(String filePath) {
        createFile(new File(filePath));
    }

    public static void createFile(File file) {
        // An existing file is left untouched. A bare name with no parent makes getParentFile
        // return null, and that failure is only logged.
        if (!file.exists()) {
            try {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();

                }
                file.createNewFile();
            } catch (Exception e) {
                RGPluginsLog.e(e);
            }
        }

    }


    public static boolean deleteFile(String filePath) {
        try {
            if (filePath != null && !filePath.isEmpty()) {
                File file = new File(filePath);
                if (file.exists()) {
                    RGPluginsLog.d("File Exist true, Now deleting file: " + filePath);
                    // Returns true only when the file existed and was deleted. A directory that is
                    // not empty fails and returns false.
                    return file.delete();
                } else {
                    RGPluginsLog.d("RG_Utils->", "File " + filePath + "Does Not Exists");
                }
            }
        } catch (Exception e) {

            RGPluginsLog.d("Error in deleting file: " + filePath);
            RGPluginsLog.e(e);
        }
        return false;
    }

    public static final double getDoubleValueFromJson(JSONObject jsonObject, String key) {
        // -1 is returned for a missing or non-numeric value, so a stored -1 cannot be told apart
        // from a failure.
        double defaultValue = -1;
        try {
            defaultValue = jsonObject.getDouble(key);

        } catch (JSONException e) {
            RGPluginsLog.e(e);

        }
        return defaultValue;
    }

    public static final float getFloatValueFromJson(JSONObject jsonObject, String key) {
        double value = -1;
        try {
            value = jsonObject.getDouble(key);

        } catch (JSONException e) {
            RGPluginsLog.e(e);
        }

        // Narrowing to float loses precision. For example, 0.1 becomes 0.1f, which is about
        // 0.100000001 as a double.
        return (float) value;
    }

    public static final int getIntValueFromJson(JSONObject jsonObject, String key) {
        int defaultValue = -1;
        try {
            // Returns -1 on a missing or unreadable key.
            defaultValue = jsonObject.getInt(key);

        } catch (JSONException e) {
            RGPluginsLog.d("RG_Utils->", "Error In Reading String value from Key: " + key);
            RGPluginsLog.e(e);

        }
        return defaultValue;
    }

    public static float getFloatFromPrefrences(Context context, String preferenceName, String key, float def) {
        try {
            SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            // A key holding another type throws ClassCastException, which is caught, and def is
            // returned.
            return pref.getFloat(key, def);
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }
        return def;
    }


    public static void putFloatInPrefrences(Context context, String preferenceName, String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void setClickListener(View.OnClickListener onClickListener, ViewGroup container) {
        // Only direct children are visited, so Buttons inside nested groups are skipped.
        // Subclasses of Button, such as CheckBox, also get the listener.
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof Button) {
                view.setOnClickListener(onClickListener);
            }
        }
    }

    public static boolean extractZipFile(String zipFilePath, String outputPath, int bufferSize) {
        ZipInputStream zis = null;
        try {
            File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                // createDirectory makes only the parent of outputDir, and with mkdir rather than
                // mkdirs, so the output directory itself is then made with mkdirs. Files in
                // entries also get missing parents from extractFileFromZipFile.
                Util.createDirectory(outputDir);
                outputDir.mkdirs();
            }

            zis = new ZipInputStream(new FileInputStream(zipFilePath));
            // The base path is made canonical once. Each entry is then checked against it before
            // anything is written, so an entry name such as "../x" stops the whole extraction.
            // Entries already written stay on disk.
            String basePath = new File(outputPath + File.separator).getCanonicalPath();
            String filePath = null;
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                filePath = outputPath + File.separator + ze.getName();
                if (!isPathInsideDirectory(basePath, filePath)) {
                    throw new IOException("Zip entry outside of output directory: " + ze.getName());
                }
                if (!ze.isDirectory()) {
                    // A failed file write throws RuntimeException. The multi-catch below catches
                    // it, and the method returns false.
                    extractFileFromZipFile(zis, filePath, bufferSize);
                } else {
                    File dir = new File(filePath);
                    // mkdir creates only one level. Deeper file entries still work because
                    // extractFileFromZipFile creates their parents.
                    dir.mkdir();
                }
                // Closing the entry skips any unread data, so the next getNextEntry starts at the
                // following entry.
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            RGPluginsLog.d("RG_AssetBundle->", "Zip File Extracted");
            return true;
        } catch (IOException | RuntimeException excp) {
            RGPluginsLog.d("Error in Zip File Extraction");
            RGPluginsLog.e(excp);
        } finally {
            closeStream(zis);
        }
        return false;
    }

    private static boolean isPathInsideDirectory(String canonicalBasePath, String filePath) throws IOException {
        String canonicalFilePath = new File(filePath).getCanonicalPath();
        // The separator is added so that a sibling that shares the prefix is rejected. For
        // example, with base /out/data, /out/database fails while /out/data/x passes. The equality
        // test allows an entry that resolves to the base itself.
        String prefix = canonicalBasePath.endsWith(File.separator) ? canonicalBasePath : canonicalBasePath + File.separator;
        return canonicalFilePath.equals(canonicalBasePath) || canonicalFilePath.startsWith(prefix);
    }

    private static void extractFileFromZipFile(ZipInputStream zis, String filePath, int bufferSize) {
        BufferedOutputStream bos = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }

            // The stream opens in truncating mode, so a file that already exists at filePath is
            // overwritten.
            bos = new BufferedOutputStream(new FileOutputStream(filePath, false));

            byte[] bytesIn = new byte[bufferSize];
            int read = 0;
            // The zip stream returns -1 at the end of the current entry, so only that entry is
            // copied. bufferSize must be positive, because with 0 every read returns 0 and the
            // loop never ends.
            while ((read = zis.read(bytesIn, 0, bufferSize)) != -1) {
                bos.write(bytesIn, 0, read);
            }
            bos.flush();
        } catch (Exception e) {
            // Failures are logged and passed on, so extractZipFile stops and returns false.
            RGPluginsLog.e(e);
            throw new RuntimeException(e);
        } finally {
            closeStream(bos);
        }


    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Android 8.0 on, getRunningServices returns only the calling app's own services.
        // Matching is by the fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize gives raw pixels of the whole display, including system bars, and width and
        // height swap when the device rotates.
        display.getRealSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Like getScreenWidth, this uses the full real display size in the current orientation.
        display.getRealSize(size);
        return size.y;
    }

    public static String getMD5(byte[] data) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] messageDigestBytes = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : messageDigestBytes) {
                // b & 0xFF gives 0 to 255, and OR with 0x100 forces three hex digits. substring(1,
                // 3) then keeps the two low digits. For example, 0x0A becomes "10a" and then "0a",
                // so the result is always 32 lowercase characters.
                stringBuilder.append(Integer.toHexString(b & 0xFF | 0x100).substring(1, 3));
            }
            return stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null data array throws inside the try, so the method returns null.
        return null;
    }

    public static Intent getLaunchIntentOfGame(Context context) {
        // Returns null when the package has no launcher activity.
        return context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
    }


    /**
     * One Random instance is shared by all callers. nextInt covers the whole int range, including
     * negative values.
     */
    private static Random random = new Random();

    public static int getRandomInt() {
        return random.nextInt();
    }

    public static void showLog(String msg) {
        // The tag is repeated in the message. For example, showLog("x") logs "RG_Utils->x" under
        // the tag "RG_Utils->".
        Log.d("RG_Utils->", "RG_Utils->" + msg);
    }

    public static void showErrorLog(String msg) {
        Log.e("RG_Utils->", "RG_Utils->" + msg);
    }

    public static void showLog(String TAG, String msg) {
        // The given TAG is both the log tag and a prefix of the text.
        Log.d(TAG, TAG + msg);
    }

    public static void showErrorLog(String TAG, String msg) {
        Log.e(TAG, TAG + msg);
    }

    /**
     * To check whether className exists or not
     *
     * @param className: name of class, you want to verify
     * @return boolean
     */
    public static boolean isClassExist(String className) {
        try {
            // forName also initializes the class, which runs its static initializers. A linkage or
            // initializer Error is caught below, and the class is then reported as missing.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }


    /**
     * Get the type of the active network
     *
     * @param context : Context
     * @return connectivity_type, or -1001 when there is no active network
     */
    public static int checkNetworkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Returns a ConnectivityManager type constant, for example 0 for TYPE_MOBILE and 1 for
            // TYPE_WIFI.
            return activeNetwork.getType();
        }
        return -1001;
    }

    public static long getMillsecondsSinceBoot() {
        // elapsedRealtime keeps counting during deep sleep, and changes to the wall clock do not
        // affect it.
        return SystemClock.elapsedRealtime();
    }

    /**
     * Three checks run in order, and any one that succeeds returns true: the build tags, a fixed
     * list of file paths, and whether `which su` prints anything. Any exception or Error along the
     * way gives false.
     */
    public static boolean isDeviceRooted() {
        try {
            String tags = android.os.Build.TAGS;
            if (tags != null && tags.contains("test-keys")) {
                return true;
            }

            String[] noOfCases = {"/system/app/Superuser.apk", "/sbin/su",
                    "/system/bin/su", "/system/xbin/su",
                    "/data/local/xbin/su", "/data/local/bin/su",
                    "/system/sd/xbin/su", "/system/bin/failsafe/su",
                    "/data/local/su", "/su/bin/su"};
            for (String wr : noOfCases) {
                File binFile = new File(wr);
                if (binFile.exists()) {
                    return true;
                }
            }

            Process process = null;
            try {
                // If the which binary is missing, exec throws, and that is caught as false. Any
                // first line of output counts as found. The process is destroyed in finally on
                // every path.
                process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));
                if (in.readLine() != null) {
                    return true;
                } else {
                    return false;
                }
            } catch (Throwable t) {
                return false;
            } finally {
                if (process != null) process.destroy();
            }

        } catch (Exception | Error e) {
            return false;
        }
    }

    public static long parseDateFromServerResponse(Map<String, List<String>> headers) {
        if (headers != null) {
            List<String> dateList = null;
            // Only these three header spellings are tried, in this order, and only the first value
            // of the matching list is parsed.
            if (headers.containsKey("DATE"))
                dateList = headers.get("DATE");
            else if (headers.containsKey("date"))
                dateList = headers.get("date");
            else if (headers.containsKey("Date"))
                dateList = headers.get("Date");

            if (dateList != null && dateList.size() > 0) {
                String dateString = dateList.get(0);
                //Date Format: Tue, 07 Jan 2020 12:59:03 GMT
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                try {
                    Date date = sdf.parse(dateString);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // The result is epoch milliseconds. An absent or unparsable header falls
                    // through to 0.
                    return calendar.getTimeInMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
