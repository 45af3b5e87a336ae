package com.drabenex.xads.infrastructure.service

import com.drabenex.xads.domain.ExternalTrackingService
import com.drabenex.xads.domain.TrackedEvent
import com.drabenex.xads.domain.service.TrackerService

/**
 * Tracks to the app's service, which needs nothing more to start.
 */
class XAdsTrackerService(private val trackingService: ExternalTrackingService) : TrackerService {

    override fun init() = Unit

    override fun track(name: String, properties: Map<String, Any>) = trackingService.track(TrackedEvent(name, properties))
}
