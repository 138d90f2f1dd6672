/*
 * Lets an in-flight banner ad view load be abandoned: cancel marks it cancelled, then detaches and
 * destroys any attached view.
 */
package com.evvilio.banner

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.BaseAdView

class BannerTagLoadAttempt {
    @Volatile
    var adView: BaseAdView? = null

    @Volatile
    var cancelled = false

    fun cancel() {
        cancelled = true
        val view = adView
        adView = null
        if (view != null) {
            try {
                // Swapping in the empty listener before destroying keeps late callbacks from this
                // view from reaching session logic.
                view.setAdListener(NO_OP_AD_LISTENER)
                view.destroy()
            } catch (_: Exception) {}
        }
    }

    companion object {
        val NO_OP_AD_LISTENER = object : AdListener() {}
    }
}
