/*
 * Plugs a custom network into the mediation SDK's adapter lifecycle, reporting fixed version
 * strings and handling network initialization through a process-wide state holder. The first init
 * call claims that state, checks that two required classes load, then marks it ready or kills it
 * and notifies the listener. Later calls only answer from the current state.
 */
package com.ironsource.adapters.custom.tapmind

import android.content.Context
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.evvilio.network.ApiUtils
import com.evvilio.tapmindsads.SDKState
import com.evvilio.tapmindsads.TapMindLog
import com.evvilio.tapmindsads.TapMindSdkStateManager

class TapMindCustomAdapter : BaseAdapter() {

    private val apiUtils = ApiUtils()

    companion object {
        // Custom Adapter Versions
        val ADAPTER_VERSION: String = "2.1.21"
        val NETWORK_SDK_VERSION: String = "3.0.5"
    }

    override fun getAdapterVersion(): String = ADAPTER_VERSION

    override fun getNetworkSDKVersion(): String = NETWORK_SDK_VERSION

    override fun setAdapterDebug(debug: Boolean) {

        super.setAdapterDebug(true)  // Force debug mode
    }

    override fun init(
        adData: AdData, context: Context,
        initializationListener: NetworkInitializationListener?
    ) {

        // Only the first caller moves the SDK from UNINITIALIZED to INITIALIZING
        val sdkState = TapMindSdkStateManager.sdkState
        // compareAndSet lets exactly one caller through, even under concurrent init calls; every
        // other caller takes this branch.
        if (!sdkState.compareAndSet(SDKState.UNINITIALIZED, SDKState.INITIALIZING)) {
            val state = TapMindSdkStateManager.sdkState.get()

            // INITIALIZING counts as success, so a second caller can get onInitSuccess before the
            // first caller's checks finish; any other state reports code 1000.
            if (state === SDKState.READY || state === SDKState.INITIALIZING) {
               initializationListener?.onInitSuccess()
            } else {
                initializationListener?.onInitFailed(1000, "SDK state: $state")
            }
            return
        }

        val requiredClasses = listOf(
            "com.evvilio.adapter.EvviLioMediationAdapter",
            "com.evvilio.admob.AdMobManager"
        )
        // runCatching turns a failed Class.forName into a false result instead of an exception.
        val missingClasses = requiredClasses.filterNot {
            runCatching { Class.forName(it) }.isSuccess
        }
        if (missingClasses.isNotEmpty()) {
            // kill() runs before the failure callback, so the state has already left INITIALIZING
            // when the listener hears of it.
            TapMindSdkStateManager.kill()
            initializationListener?.onInitFailed(1000, "TapMind classes missing")
            apiUtils.callErrorAPI(
                "CFG-014",
                GeoProviderIronSource.getAppInfo(context).packageName,
                GeoProviderIronSource.SDK_VERSION
            )
        } else {

            // If ready() or the success callback throws, kill() runs and failure is reported.
            try {
                TapMindLog.d("Adapter", "initializationListener onInitSuccess: IronSource")
                TapMindSdkStateManager.ready()
                initializationListener?.onInitSuccess()
            } catch (e: Exception) {
                TapMindLog.e("Adapter", "Initialization exception", e)
                TapMindSdkStateManager.kill()
                initializationListener?.onInitFailed(1000, e.message ?: "Initialization failed")
            }
        }
    }
}
