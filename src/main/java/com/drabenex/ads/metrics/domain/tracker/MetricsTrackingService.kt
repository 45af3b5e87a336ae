package com.drabenex.ads.metrics.domain.tracker

/**
 * Sends each event to the SDK's own metrics and to the app's external service; out-of-session
 * events go only to the bypass service, when there is one.
 */
internal class MetricsTrackingService(
    private val xMetricsTrackingService: TrackingService,
    private val externalTrackingService: TrackingService,
    private val byPassTrackingService: TrackingService?
) : TrackingService {
    override fun track(event: TrackedEvent) {
        xMetricsTrackingService.track(event)
        externalTrackingService.track(event)
    }

    override fun trackOutOfSession(event: TrackedEvent) {
        byPassTrackingService?.track(event)
    }
}
