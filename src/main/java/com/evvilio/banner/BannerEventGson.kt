/*
 * A single Gson that handles BannerQueuedEvent through BannerQueuedEventAdapter.
 */
package com.evvilio.banner

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object BannerEventGson {
    val instance: Gson = GsonBuilder()
        .registerTypeAdapter(BannerQueuedEvent::class.java, BannerQueuedEventAdapter())
        .create()
}
