/*
 * Converts between the core and the metrics tracking interfaces in both directions, copying each
 * event's name and properties into the other side's event type.
 */
package com.drabenex.builder

import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.domain.tracking.TrackingService

internal fun TrackingService.toMetricsTrackingService(): com.drabenex.ads.metrics.domain.tracker.TrackingService {
    // The receiver is captured here because inside the anonymous object this would mean the object
    // itself.
    val service = this
    return object : com.drabenex.ads.metrics.domain.tracker.TrackingService {
        /**
         * Both track and trackOutOfSession forward one event per call.
         */
        override fun track(event: com.drabenex.ads.metrics.domain.tracker.TrackedEvent) =
            service.track(TrackedEvent(event.name, event.properties))

        override fun trackOutOfSession(event: com.drabenex.ads.metrics.domain.tracker.TrackedEvent) =
            service.trackOutOfSession(TrackedEvent(event.name, event.properties))
    }
}

/**
 * Metrics events hold no null values: properties that are null are left out.
 */
internal fun com.drabenex.ads.metrics.domain.tracker.TrackingService.toCoreTrackingService(): TrackingService {
    val service = this
    return object : TrackingService {
        override fun track(event: TrackedEvent) = service.track(event.toMetricsEvent())

        override fun trackOutOfSession(event: TrackedEvent) = service.trackOutOfSession(event.toMetricsEvent())
    }
}

/**
 * For example, {a=1, b=null} becomes {a=1}.
 */
private fun TrackedEvent.toMetricsEvent() = com.drabenex.ads.metrics.domain.tracker.TrackedEvent(
    name,
    properties.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
)
