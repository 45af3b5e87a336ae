/*
 * Parses Unity's JSON tracking properties for a load and a show and merges them, the show's values
 * winning over the load's for the same key.
 */
package com.drabenex.ads.unity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The properties Unity sends with a load, and those of the show on top of them.
 */
internal class UnityCustomTrackingProperties {
    private var loadProperties = emptyMap<String, Any>()
    private var showProperties = emptyMap<String, Any>()

    fun updateFromLoad(propertiesSupplier: UnityTrackingPropertiesSupplier) {
        loadProperties = parse(propertiesSupplier)
        // A new load clears the previous show's properties, so they never carry over to the next
        // ad.
        showProperties = emptyMap()
    }

    fun updateFromShow(propertiesSupplier: UnityTrackingPropertiesSupplier) {
        showProperties = parse(propertiesSupplier)
    }

    /**
     * With load {a=1, b=2} and show {a=3}, the result is {a=3, b=2}.
     */
    fun get(): Map<String, Any> = loadProperties + showProperties

    /**
     * Gson gives null for empty or null JSON text, which orEmpty turns into no properties.
     */
    private fun parse(propertiesSupplier: UnityTrackingPropertiesSupplier): Map<String, Any> =
        Gson().fromJson<Map<String, Any>>(propertiesSupplier.supply(), object : TypeToken<Map<String, Any>>() {}.type)
            .orEmpty()
}
