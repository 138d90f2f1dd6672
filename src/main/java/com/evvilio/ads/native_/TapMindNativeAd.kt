package com.evvilio.ads.native_

/**
 * A native ad handed to the host; [TapMindNativeAdImpl] is the SDK's own.
 */
open class TapMindNativeAd
