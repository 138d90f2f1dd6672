package com.ironsource.adapters.custom.tapmind

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build

/**
 * App and geo facts the adapters send with each load.
 */
object GeoProviderIronSource {
    const val SDK_VERSION = "3.0.5"

    private val UNKNOWN = GeoInfoIronSource("unknown", "unknown")

    /** Continent and region of a few ISO country codes. */
    private val GEO = mapOf(
        "US" to GeoInfoIronSource("North America", "Americas"),
        "CA" to GeoInfoIronSource("North America", "Americas"),
        "BR" to GeoInfoIronSource("South America", "Americas"),
        "GB" to GeoInfoIronSource("Europe", "EMEA"),
        "DE" to GeoInfoIronSource("Europe", "EMEA"),
        "FR" to GeoInfoIronSource("Europe", "EMEA"),
        "IN" to GeoInfoIronSource("Asia", "APAC"),
        "JP" to GeoInfoIronSource("Asia", "APAC"),
        "AU" to GeoInfoIronSource("Oceania", "APAC")
    )

    /** The app's label, version name, package, version code (as text) and whether it is debuggable. */
    fun getAppInfo(ctx: Context): AppInfoIronSource {
        val pm = ctx.packageManager
        val appInfo = ctx.applicationInfo
        val packageInfo = pm.getPackageInfo(ctx.packageName, 0)
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        return AppInfoIronSource(
            appName = pm.getApplicationLabel(appInfo).toString(),
            versionName = packageInfo.versionName.orEmpty(),
            packageName = ctx.packageName,
            versionCode = versionCode.toString(),
            isDebuggable = (appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
    }

    /** The geo info of [country] (ISO code), "unknown" for codes not in the table. */
    fun get(country: String): GeoInfoIronSource = GEO[country.uppercase()] ?: UNKNOWN
}
