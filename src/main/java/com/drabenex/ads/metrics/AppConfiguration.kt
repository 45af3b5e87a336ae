/*
 * The app's id, version and pro flag, which AppPropertiesSupplier reports as properties.
 */
package com.drabenex.ads.metrics

class AppConfiguration(
    val appId: String,
    val appVersion: String,
    val isPro: Boolean
)
