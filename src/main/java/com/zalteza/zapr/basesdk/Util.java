/*
 * Collects device, network and app facts for ad requests, caches the advertising id in private
 * shared preferences, and applies server settings to outgoing requests. getDeviceInfo switches on
 * DEVICE_INFO_TYPE and replaces any failed or null lookup with a default of the expected type. The
 * advertising id is written by the background thread of requestAdvertisingIdInfo and read back
 * through getAdvtIdFromCache and getDoNotTrackStatus, which give null and false until that write
 * has happened. setCustomAdRequest applies app-wide settings to a request first and then those of
 * the matching ad unit.
 */
package com.zalteza.zapr.basesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;
import android.webkit.WebSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalteza.zapr.basesdk.adsettings.AdUnitsModel;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManagerModel;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Device information, advertising id cache and request helpers shared by the SDK parts.
 */
public class Util {

    private static final String TAG = Util.class.getSimpleName();
    /**
     * The id and the do-not-track flag share one private preferences file; earlier cached values
     * are read back under these key names, so renaming a key loses what was cached.
     */
    private static final String ADS_PREFS = "zapr_ads_pref";
    private static final String PREF_ADVT_ID = "zapr_advt_id";
    private static final String PREF_ADVT_DNT = "zapr_advt_dnt_flag";
    /**
     * The Activity's permission result callback receives this code for requests made by
     * requestPermissions.
     */
    private static final int PERMISSION_REQUEST_CODE = 145;

    /**
     * A constant added here without a case in getDeviceInfo leaves the value null there, so it
     * falls to the "" default.
     */
    public enum DEVICE_INFO_TYPE {
        APP_BUNDLE,
        APP_VERSION,
        APP_NAME,
        OS,
        OS_VERSION,
        MODEL,
        MAKE,
        HARDWARE_VERSION,
        PPI_SCREEN_DENSITY,
        CONNECTION_TYPE,
        CARRIER,
        ORIENTATION,
        LANGUAGE,
        SCREEN_WIDTH,
        SCREEN_HEIGHT
    }

    /**
     * Never null: Integer for the screen sizes and orientation, text for everything else ("" when
     * unknown). Connection type is "0".."6": none, ethernet, wifi, unknown, 2G, 3G, 4G.
     */
    public static Object getDeviceInfo(Context context, DEVICE_INFO_TYPE type) {
        // Stays null when a lookup throws or returns null, and that selects the fallback below.
        Object value = null;
        try {
            // Read before the switch, so a failure here sends every type, not only the screen
            // ones, to its fallback.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            switch (type) {
                case APP_BUNDLE:
                    value = context.getPackageName();
                    break;
                case APP_VERSION:
                    // An unknown package throws and is caught below; that case and a null
                    // versionName both give "".
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    value = info.versionName;
                    break;
                case APP_NAME:
                    // loadLabel returns a CharSequence, so String.valueOf turns it into a String.
                    value = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
                    break;
                case OS:
                    value = "Android";
                    break;
                case OS_VERSION:
                    value = Build.VERSION.RELEASE;
                    break;
                case MODEL:
                    value = Build.MODEL;
                    break;
                case MAKE:
                    value = Build.MANUFACTURER;
                    break;
                case HARDWARE_VERSION:
                    value = Build.HARDWARE;
                    break;
                case PPI_SCREEN_DENSITY:
                    // Returned as text, so 480 dpi becomes "480".
                    value = String.valueOf(metrics.densityDpi);
                    break;
                case CONNECTION_TYPE:
                    // The numeric code from getConnectionType as text, so Wi-Fi gives "2".
                    value = String.valueOf(getConnectionType(context));
                    break;
                case CARRIER:
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Without a telephony service the value stays null and becomes "".
                    value = tm != null ? tm.getNetworkOperatorName() : null;
                    break;
                case ORIENTATION:
                    // The boxed Configuration orientation constant, for example 1 for portrait or
                    // 2 for landscape.
                    value = context.getResources().getConfiguration().orientation;
                    break;
                case LANGUAGE:
                    value = Locale.getDefault().getLanguage();
                    break;
                case SCREEN_WIDTH:
                    value = metrics.widthPixels;
                    break;
                case SCREEN_HEIGHT:
                    value = metrics.heightPixels;
                    break;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        // A failed connection lookup reports "3", the code for an unrecognised network, not "0",
        // which means no connection.
        if (value == null) {
            switch (type) {
                case ORIENTATION:
                case SCREEN_WIDTH:
                case SCREEN_HEIGHT:
                    return 0;
                case PPI_SCREEN_DENSITY:
                    return "0";
                case CONNECTION_TYPE:
                    return "3";
                default:
                    return "";
            }
        }
        return value;
    }

    private static int getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that exists but is not yet connected counts as none (0).
        if (ni == null || !ni.isConnected()) {
            return 0;
        }
        switch (ni.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile subtypes are grouped by generation: EDGE gives 4, HSPA gives 5 and LTE
                // gives 6. Any subtype not listed here, and any other network type, gives 3.
                switch (ni.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return 5;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 6;
                    default:
                        return 3;
                }
            default:
                return 3;
        }
    }

    /**
     * Country of the network, else of the SIM, else of the default locale (upper case).
     */
    public static String getDeviceCounty(Context context) {
        String country = null;
        try {
            // The network country is tried first, and the SIM country only when that is empty.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getNetworkCountryIso();
                if (TextUtils.isEmpty(country)) {
                    country = tm.getSimCountryIso();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        // The locale fallback also covers a thrown exception or a missing telephony service, and
        // it can itself be empty, which gives "".
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Upper-cased with a fixed locale so the result does not depend on the device language:
        // "in" becomes "IN".
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /**
     * Null until requestAdvertisingIdInfo, or a direct call to setAdvertisingIdInfo, has stored an
     * id.
     */
    public static String getAdvtIdFromCache(Context context) {
        return context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE).getString(PREF_ADVT_ID, null);
    }

    /**
     * False until a do-not-track value has been stored.
     */
    public static boolean getDoNotTrackStatus(Context context) {
        return context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE).getBoolean(PREF_ADVT_DNT, false);
    }

    public static void setAdvertisingIdInfo(Context context, String advtId, boolean doNotTrack) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_ADVT_ID, advtId);
        editor.putBoolean(PREF_ADVT_DNT, doNotTrack);
        // commit blocks until the write is done; requestAdvertisingIdInfo calls this from its own
        // background thread.
        editor.commit();
    }

    /**
     * Fetches the advertising id off the main thread and caches it; failures are only logged.
     */
    public static void requestAdvertisingIdInfo(final Context context) {
        if (context == null) {
            return;
        }
        // Only the application context is captured, so the thread does not keep an Activity alive.
        final Context appContext = context.getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    // A null result or id leaves the previously cached values untouched.
                    if (info != null && info.getId() != null) {
                        setAdvertisingIdInfo(appContext, info.getId(), info.isLimitAdTrackingEnabled());
                    }
                } catch (Exception | Error e) {
                    Log.w(TAG, "Unable to fetch advertising id: " + e);
                }
            }
        }, "zapr-advt-id");
        // As a daemon thread it does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    @SuppressLint("HardwareIds")
    public static String getSha1HashedAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A missing or empty id gives null, not a hash of an empty string.
            if (TextUtils.isEmpty(androidId)) {
                return null;
            }
            // SHA-1 always yields 20 bytes, which become 40 lowercase hex digits below.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %x on a negative byte formats its unsigned value, so byte -1 gives "ff" and byte
                // 10 gives "0a".
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The WebView's default user agent, else the http.agent property, else "".
     */
    public static String fetchUserAgent(Context context) {
        String userAgent = null;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception | Error e) {
            Log.printStackTrace(e);
        }
        // Both a thrown lookup and an empty result fall back to the http.agent system property.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = System.getProperty("http.agent");
        }
        return userAgent == null ? "" : userAgent;
    }

    public static int dipToPixel(int dip) {
        // Uses the system display density and adds 0.5 before truncating so the result rounds to
        // the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Decodes a base64 PNG/JPEG image into a drawable; null when it cannot be decoded.
     */
    public static Drawable getDrawableFromBase64(Resources resources, String base64) {
        try {
            // Invalid base64 throws and is caught below; decodeByteArray returns null for bytes
            // that are not an image, which also gives null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    public static boolean isIntentValid(Intent intent, Context context) {
        // True only when at least one activity can handle the intent, so callers can check before
        // starting it.
        return intent != null && context != null
                && !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Asks an Activity (API 23 and up) for those of the permissions not yet granted.
     */
    public static void requestPermissions(Context context, ArrayList<String> permissions) {
        // Below API 23 permissions are granted at install time, so nothing is requested; a context
        // that is not an Activity cannot show the request.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null) {
            return;
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are requested: with CAMERA already granted, [CAMERA,
            // ACCESS_FINE_LOCATION] asks only for ACCESS_FINE_LOCATION.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, no request is made and the result callback is not
        // invoked.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Applies the settings to an ad request: timeouts, gzip and extra headers of the app, then of
     * the ad unit; the ad server URL of the unit, else of the app, when it is an http(s) URL.
     */
    public static GenericHttpRequest setCustomAdRequest(GenericHttpRequest request, BaseSettingsManagerModel settings, String adUnitId) {
        if (request == null || settings == null) {
            return request;
        }
        // App-level values go first, and a matching unit below overwrites them.
        request.connectionTimeout = settings.connectionTimeoutInMs;
        request.readTimeout = settings.readTimeoutInMs;
        if (settings.gzipForUpload != null) {
            request.setUseGzipForPostUpload(settings.gzipForUpload);
        }
        putHeaders(request, settings.extraHeaderMap);
        // A URL that is not http or https, null or empty included, is ignored.
        String adServerUrl = URLUtil.isNetworkUrl(settings.adServerUrl) ? settings.adServerUrl : null;

        // Each unit whose id equals adUnitId is applied in list order, and TextUtils.equals lets a
        // null id match a null adUnitId. A unit's timeouts always replace the current values, its
        // gzip flag only when it is set, and its headers are added.
        for (AdUnitsModel unit : settings.adUnitsModelList) {
            if (!TextUtils.equals(unit.id, adUnitId)) {
                continue;
            }
            request.connectionTimeout = unit.connectionTimeoutInMs;
            request.readTimeout = unit.readTimeoutInMs;
            if (unit.gZipForUpload != null) {
                request.setUseGzipForPostUpload(unit.gZipForUpload);
            }
            putHeaders(request, unit.extraHeaders);
            if (URLUtil.isNetworkUrl(unit.adServerUrl)) {
                adServerUrl = unit.adServerUrl;
            }
        }
        // Without any usable URL, the request keeps the base URL it came with.
        if (adServerUrl != null) {
            request.requestBaseUrl = adServerUrl;
        }
        return request;
    }

    /**
     * A null map adds nothing.
     */
    private static void putHeaders(GenericHttpRequest request, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addRequestHeader(header.getKey(), header.getValue());
            }
        }
    }
}
