/*
 * Plain value holder pairing a continent with a region.
 */
package com.ironsource.adapters.custom.tapmind

data class GeoInfoIronSource(
    val continent: String,
    val region: String
)
