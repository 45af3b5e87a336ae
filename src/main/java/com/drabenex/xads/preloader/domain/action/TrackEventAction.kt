package com.drabenex.xads.preloader.domain.action

import com.drabenex.xads.preloader.domain.model.TrackingEvent

/**
 * Tracks an event as "<type>_<event>", e.g. "rewarded_load", the type taken from its properties.
 */
class TrackEventAction(private val track: (name: String, properties: Map<String, Any>) -> Unit) {
    fun execute(event: TrackingEvent) {
        track("${event.properties["type"]}_${event.name}", event.properties)
    }
}
