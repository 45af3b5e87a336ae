package com.drabenex.xmediator.core.api.entities

/**
 * What the app tells the mediation backend at init. [host] is the backend's base URL; while none
 * is given, init reports an error.
 */
data class InitSettings(
    val userProperties: UserProperties,
    val consentInformation: ConsentInformation?,
    val adUnitIds: Set<String>,
    val sdkVersion: String,
    val testMode: Boolean,
    val debug: Boolean,
    @Transient val host: String? = null
)

data class UserProperties(
    val userId: String,
    val customProperties: Map<String, Any>
)

data class ConsentInformation(
    val gdprApplies: Boolean,
    val hasConsent: Boolean
)

fun buildCustomProperties(block: MutableMap<String, Any>.() -> Unit): Map<String, Any> =
    mutableMapOf<String, Any>().apply(block)
