/*
 * Native ad carrying an optional view tracker and the list of views treated as clickable.
 */
package com.evvilio.ads.native_

import android.view.View

open class TapMindNativeAdImpl : TapMindNativeAd() {
    open class Tracker(

    )
    var adViewTracker: Tracker? = null
    var clickableViews: List<View>? = null
}
