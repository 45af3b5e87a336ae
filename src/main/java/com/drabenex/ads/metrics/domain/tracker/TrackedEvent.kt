/*
 * Holds a named event's properties, resolves its ad type and formats the properties for logging.
 */
package com.drabenex.ads.metrics.domain.tracker

data class TrackedEvent(val name: String, val properties: Map<String, Any>) {

    companion object {

        private val PROPERTIES_EXCLUDED_FROM_LOG = setOf("network_ready")
    }

    fun adType(): AdType? {
        // Returns null only when there is no "type" property; an unknown type string throws
        // InvalidAdTypeException.
        return properties["type"]?.toString()?.let { AdType.create(it) }
    }

    fun description(): String {
        // The "network_ready" property is left out of the description.
        val sortedProperties = properties
            .filterKeys { PROPERTIES_EXCLUDED_FROM_LOG.contains(it).not() }
            .toSortedMap()
        // ids are listed after the other properties
        val descriptionProperties = sortedProperties
            .filterKeys { it.endsWith("_id").not() } + sortedProperties
            .filterKeys { it.endsWith("_id") }
        return descriptionProperties.toString()
    }
}
