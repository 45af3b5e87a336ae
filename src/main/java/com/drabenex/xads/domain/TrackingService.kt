package com.drabenex.xads.domain

/**
 * Where the app's events go; the not-sampleable one takes the events that must bypass sampling.
 */
interface TrackingService {
    fun track(event: TrackedEvent)
}
