/*
 * Holds a tracked event's name and properties.
 */
package com.drabenex.ads.core.space.domain.tracking

import com.drabenex.ads.core.config.domain.AdType

data class TrackedEvent(val name: String, val properties: Map<String, Any?>) {

    fun adType(): AdType? {
        // Reads the "type" property as text and maps it through AdType.create. The result is null
        // when the key is absent or its value is null.
        return properties["type"]?.toString()?.let { AdType.create(it) }
    }

    /**
     * Example: {b=1, a_id=2, a=3, network_ready=true} yields "{a=3, b=1, a_id=2}", with exclusions
     * dropped, keys sorted and "_id" keys moved last.
     */
    fun description(): String {
        val sortedProperties = properties
            .filterKeys { !PROPERTIES_EXCLUDED_FROM_LOG.contains(it) }
            .toSortedMap()
        // ids are listed after the rest of the properties
        return (sortedProperties.filterKeys { !it.endsWith("_id") } + sortedProperties
            .filterKeys { it.endsWith("_id") }).toString()
    }

    companion object {
        private val PROPERTIES_EXCLUDED_FROM_LOG = setOf("network_ready")
    }
}
