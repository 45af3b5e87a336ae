package com.drabenex.ads.core.space.domain.tracking

/**
 * Generic Tracking service to send tracking events
 */
interface TrackingService {

    /**
     * Ignores out-of-session events by default; an implementation must override this to send them.
     */
    fun trackOutOfSession(event: TrackedEvent) {}

    fun track(event: TrackedEvent)
}
