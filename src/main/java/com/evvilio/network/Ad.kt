/*
 * Holds an optional title and body, which Gson fills from the matching JSON keys.
 */
package com.evvilio.network

import com.google.gson.annotations.SerializedName

data class Ad(
    @SerializedName("title")
    val title: String? = null,

    @SerializedName("body")
    val body: String? = null
)
