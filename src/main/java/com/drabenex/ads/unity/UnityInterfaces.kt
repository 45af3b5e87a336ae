package com.drabenex.ads.unity

import com.drabenex.ads.core.space.domain.AdSpaceEvent

// What Unity hands in: its C# side implements these (AndroidJavaProxy). Properties, tags and
// user properties pass as JSON text.

interface UnityHostSupplier {
    fun supply(): String
}

interface UnityUserIdSupplier {
    fun supply(): String
}

/**
 * The user's tags, as a JSON array of strings.
 */
interface UnityTagsSupplier {
    fun supply(): String
}

/**
 * The tracking properties of a load or a show, as a JSON object.
 */
interface UnityTrackingPropertiesSupplier {
    fun supply(): String
}

interface UnityInitializationCallback {
    /**
     * The toggles, as a JSON array.
     */
    fun initialized(json: String)
}

interface UnityTrackingService {
    fun track(name: String, properties: String)
}

interface ExternalUnityTrackingService : UnityTrackingService {
    fun setUserProperties(properties: String)
}

interface UnityEventsCallback {
    fun notifyCallback(event: AdSpaceEvent)
}

/**
 * An ad space as Unity drives it.
 */
interface UnitySpace {
    fun load(propertiesSupplier: UnityTrackingPropertiesSupplier)
    fun show(propertiesSupplier: UnityTrackingPropertiesSupplier)
    fun hide()
    fun isAvailable(): Boolean
    fun onEvent(callback: UnityEventsCallback)
}
