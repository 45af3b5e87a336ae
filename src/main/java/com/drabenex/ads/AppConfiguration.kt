package com.drabenex.ads

/**
 * The app as the ad-manager server knows it.
 */
data class AppConfiguration(
    val appId: String,
    val isTablet: Boolean
)
