/*
 * Reply model mapping the JSON key s to a nullable integer success value.
 */
package com.evvilio.network

import com.google.gson.annotations.SerializedName

data class ImpressionResponseV3(
    @SerializedName("s")
    val success: Int?=null
)
