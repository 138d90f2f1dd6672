package com.evvilio.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Shared Retrofit instance (Gson converter) for the ad server. The base URL comes from the system
 * property `evvilio.api.baseUrl` (default [DEFAULT_BASE_URL]) and can be changed with [setBaseUrl];
 * Retrofit needs it to end with "/".
 */
object ApiClient {
    const val BASE_URL_PROPERTY = "evvilio.api.baseUrl"
    const val DEFAULT_BASE_URL = "https://api.adserver.example/"

    @Volatile
    private var instance: Retrofit = build(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))

    @get:JvmName("retrofitInstance")
    val retrofit: Retrofit
        get() = instance

    fun getRetrofit(): Retrofit = instance

    /** Rebuilds the instance for [url], which must end with "/". */
    @JvmStatic
    fun setBaseUrl(url: String) {
        instance = build(url)
    }

    private fun build(url: String): Retrofit = Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
