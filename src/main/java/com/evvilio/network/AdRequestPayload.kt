package com.evvilio.network

/**
 * What the mediation adapter tells the SDK about the app and placement of the current load; the
 * bid request and the banner event flush are built from it.
 */
data class AdRequestPayload(
    val appName: String? = null,
    val packageName: String? = null,
    val placementName: String? = null,
    val appVersion: String? = null,
    val appVersionCode: String? = null,
    val adType: String? = null,
    val country: String? = null,
    val sdkVersion: String? = null,
    val adPartner: String? = null,
    val placementFlag: Int? = null,
    val adSizeWidth: Int? = null,
    val adSizeHeight: Int? = null
) {
    /** The adapters' form: environment becomes placementFlag, the adapter version sdkVersion. */
    constructor(
        app: String,
        placementCode: String,
        appVersion: String,
        adType: String,
        country: String,
        bundle: String,
        mediatorAdapterClassName: String,
        mediatorAdapterVersion: String,
        appVersionCode: String,
        mediationProvider: String,
        environment: Int,
        debug: Boolean
    ) : this(
        appName = app,
        packageName = bundle,
        placementName = placementCode,
        appVersion = appVersion,
        appVersionCode = appVersionCode,
        adType = adType,
        country = country,
        sdkVersion = mediatorAdapterVersion,
        adPartner = mediationProvider,
        placementFlag = environment
    )
}
