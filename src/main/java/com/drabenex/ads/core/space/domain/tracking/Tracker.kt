/*
 * Turns ad space events into TrackedEvents and passes them to a tracking service. An event type
 * missing from EVENT_TYPE_VALID is only logged. Properties merge custom values, event extras, ad
 * config fields and a fixed version, in that order. The name is the lowercased ad type plus the
 * mapped event type. A fail_show is resolved through the "reason" property, which is then dropped.
 */
package com.drabenex.ads.core.space.domain.tracking

import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType.*
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.utils.Observer
import com.drabenex.xads.logger.AdsLogger
import java.util.Locale

/**
 * Tracks an [AdSpace] events using [TrackingService]
 */
class Tracker(private val trackingService: TrackingService) : Observer<AdSpaceEvent> {

    /**
     * Applied to every event received after it is set.
     */
    var customTrackingProperties: CustomTrackingProperties = CustomTrackingProperties.emptyTrackingProperties

    override fun notify(event: AdSpaceEvent) {
        createTrackedEventWith(event, customTrackingProperties)?.let {
            trackingService.track(it)
        } ?: log("No tracking for $event")
    }

    private fun log(message: String) {
        AdsLogger.debug("tracker", message)
    }

    private fun createTrackedEventWith(adSpaceEvent: AdSpaceEvent, customTrackingProperties: CustomTrackingProperties) = EVENT_TYPE_VALID[adSpaceEvent.type]?.let { createEvent(adSpaceEvent, it, customTrackingProperties) }

    private fun createEvent(adSpaceEvent: AdSpaceEvent, eventType: String, customTrackingProperties: CustomTrackingProperties): TrackedEvent {
        // The LinkedHashMap keeps insertion order. A key repeated by a later put replaces the
        // earlier value but keeps its first position.
        val properties = LinkedHashMap<String, Any?>().apply {
            putAll(customTrackingProperties.get())
            putAll(adSpaceEvent.extraTrackingProperties.get())
            with(adSpaceEvent.adConfig) {
                put("mediator", server)
                put("adunit_id", id)
                put("type", type.lowercase(Locale.US))
            }
            put("xads_version", "V1")
        }
        // Example: type "INTERSTITIAL" with SHOW gives "interstitial_show", and FAILED_SHOW with
        // reason "mediator" gives "interstitial_fail_to_show".
        val name = "${adSpaceEvent.adConfig.type.lowercase(Locale.US)}_${parse(eventType, properties)}"

        return TrackedEvent(name, createEventProperties(properties))
    }

    private fun parse(eventType: String, properties: Map<String, Any?>): String {
        return if (eventType == "fail_show") {
            return failShowEvent(properties)
        } else {
            eventType
        }
    }

    /**
     * A missing or unlisted reason falls back to "fail_to_show".
     */
    private fun failShowEvent(properties: Map<String, Any?>) = FAIL_TO_SHOW_REASONS[properties["reason"]] ?: "fail_to_show"

    /**
     * The reason only shapes the name; minus returns a copy without that key.
     */
    private fun createEventProperties(properties: Map<String, Any?>) = properties
        .minus("reason")


    companion object {
        val FAIL_TO_SHOW_REASONS = mapOf(
            "not_available" to "not_available",
            "not_ready" to "not_ready",
            "mediator" to "fail_to_show",
            "not_requested" to "not_requested",
        )

        val EVENT_TYPE_VALID = mapOf(
            REQUESTED to "request",
            FAILED_SHOW to "fail_show",
            LOADED to "load",
            FAILED_LOAD to "fail_to_load",
            INTENTION_SHOW to "intention_show",
            CLICK to "click",
            SHOW to "show",
            COMPLETED to "close",
            IMPRESSION to "impression",
            CANCELED to "cancel",
            STATUS_READY to "status_ready",
            STATUS_NOT_READY to "status_not_ready",
            PREBID to "prebid",
            RELOCATED to "relocate",
            NOT_READY to "not_ready",
            HIDDEN to "hidden",
            NETWORK_IMPRESSION to "network_impression"
        )
    }
}
