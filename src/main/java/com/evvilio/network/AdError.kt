/*
 * Pairs a required integer error code with an optional message.
 */
package com.evvilio.network

data class AdError(
    val errorCode: Int,           // 错误码
    val errorMessage: String? = null   // 错误信息
)
