package com.ironsource.adapters.custom.tapmind

// =========================================================
// ===== DATA MODELS =======================================
// =========================================================

data class AppInfoIronSource(
    val appName: String,
    val versionName: String,
    val packageName: String,
    val versionCode: String,
    val isDebuggable: Boolean
)
