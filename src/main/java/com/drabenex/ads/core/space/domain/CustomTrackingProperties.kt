/*
 * Defines tracking properties as a map read through get(), which subclasses supply, with equality,
 * hashing and printing all delegating to that map. plus combines two sets into a new object that
 * rereads both maps on every get(). The companion builds sets from pairs, a map or a block
 * evaluated on each read. The constants are the shared property keys used when tracking events.
 */
package com.drabenex.ads.core.space.domain

/**
 * Container for properties for tracking events
 */
abstract class CustomTrackingProperties {

    abstract fun get(): Map<String, Any>

    /**
     * The result is not a snapshot: later changes in either operand show up in it. On a duplicate
     * key the right-hand operand's value wins, as with Map plus.
     */
    infix operator fun plus(extraProperties: CustomTrackingProperties) = merge(extraProperties)

    /**
     * Sets are equal when their current maps are equal, whatever their subclass, so a merged set
     * can equal a plain map set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return when (other) {
            is CustomTrackingProperties -> get() == other.get()
            else -> false
        }
    }

    /**
     * Hashes the same map that equals compares, so equal sets get equal hashes; the hash follows
     * the map if get() returns different content.
     */
    override fun hashCode(): Int = get().hashCode()

    override fun toString(): String = get().toString()

    private fun merge(extraProperties: CustomTrackingProperties) =
        object : CustomTrackingProperties() {
            // The label names the left operand; without it, this would be the anonymous object and
            // get() would call itself.
            override fun get(): Map<String, Any> = this@CustomTrackingProperties.get() + extraProperties.get()
        }

    companion object {
        /**
         * Duplicate keys among the pairs keep the last value, as toMap does.
         */
        fun from(vararg properties: Pair<String, Any>): CustomTrackingProperties = from(properties.toMap())

        fun from(properties: Map<String, Any>): CustomTrackingProperties = MapProperties(properties)

        /**
         * The block is not cached: it runs again on every get(), so the values reflect the moment
         * they are read.
         */
        fun from(block: () -> Map<String, Any>): CustomTrackingProperties =
            object : CustomTrackingProperties() {
                override fun get(): Map<String, Any> = block()
            }

        const val WATERFALL = "waterfall"
        const val PLACEMENT = "placement"
        const val TYPE = "type"
        const val SPACE = "space"
        const val NETWORK = "network"
        const val REASON = "reason"
        const val ERROR = "error"
        const val FAIL_TO_SHOW = "fail_to_show"
        const val NOT_AVAILABLE = "not_available"
        const val NOT_READY = "not_ready"
        const val NOT_REQUESTED = "not_requested"
        const val NETWORK_READY = "network_ready"
        const val NETWORK_NOT_READY = "network_not_ready"
        const val NETWORK_CLASSNAME = "network_classname"
        const val WATERFALL_CLASSNAMES = "waterfall_classnames"
        /**
         * Derived keys reuse WATERFALL, so this one is "waterfall_raw".
         */
        const val WATERFALL_RAW = "${WATERFALL}_raw"

        // Positions
        const val WATERFALL_POSITION = "${WATERFALL}_position"
        const val WATERFALL_NETWORK_POSITION = "${WATERFALL}_network_position"

        //Errors
        const val WATERFALL_MEDIATION_ERROR = "${WATERFALL}_mediation_error"
        const val WATERFALL_NETWORK_ERROR = "${WATERFALL}_network_error"

        //Lifecycle
        const val LIFECYCLE_ID = "lifecycle_id"
        const val LIFECYCLE_COUNTER = "lifecycle_counter"
        const val LOAD_NUMBER = "load_number"

        //Latency
        const val LATENCY = "latency"
        const val WATERFALL_PARSE_TIME = "${WATERFALL}_parse_time"
        const val WATERFALL_LATENCY = "${WATERFALL}_latency"
        const val WATERFALL_NETWORK_LATENCY = "${WATERFALL}_network_latency"

        //Info about the winner
        const val WATERFALL_ECPM = "${WATERFALL}_ecpm"
        const val ESTIMATED_ECPM = "estimated_ecpm"
        const val BASE_ESTIMATED_ECPM = "base_estimated_ecpm"

        //Impression Metrics
        const val IMPRESSION_NUMBER = "impression_number"
        const val IMPRESSION_DURATION = "impression_duration"

        //Metrics
        const val ADAPTER_ID = "adapter_id"
        const val CREATIVE_ID = "creative_id"
        const val ADUNIT_ID = "adunit_id"
        const val INSTANCE_IDS = "instance_ids"
        const val BUFFER = "buffer"
        internal const val MEDIATOR = "mediator"
        const val SESSION_ID = "session_id"
        internal const val XMED_LIFECYCLE_ID = "xmed_lifecycle_id"
        const val TOTAL_PREBID_TIME = "total_prebid_time"

        //Pollfish Metrics
        const val POLLFISH_CLASS = "class"
        const val POLLFISH_PRICE = "price"
        const val POLLFISH_REWARD_NAME = "reward_name"
        const val POLLFISH_REWARD_VALUE = "reward_value"

        /**
         * Returns the same shared instance on every call, holding an empty map.
         */
        val emptyTrackingProperties get() = EmptyTrackingProperties

        private val EmptyTrackingProperties: CustomTrackingProperties = MapProperties(emptyMap())

        /**
         * Keeps the given map reference without copying it and returns it from get().
         */
        private class MapProperties(private val properties: Map<String, Any>) : CustomTrackingProperties() {
            override fun get(): Map<String, Any> = properties
        }
    }
}
