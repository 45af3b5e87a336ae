/*
 * Fans out each tracked event to every wrapped service in constructor order. User properties go
 * only to the services that are ExternalTrackingService.
 */
package com.drabenex.ads.core.space.domain.tracking

class TrackingServiceDecorator(vararg decorated: TrackingService) : ExternalTrackingService {

    private val trackingServices = decorated.toList()

    override fun setUserProperties(properties: UserProperties) {
        trackingServices.filterIsInstance<ExternalTrackingService>().forEach {
            it.setUserProperties(properties)
        }
    }

    override fun track(event: TrackedEvent) {
        trackingServices.forEach {
            it.track(event)
        }
    }
}
