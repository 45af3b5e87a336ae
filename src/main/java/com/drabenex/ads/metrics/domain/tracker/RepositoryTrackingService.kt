package com.drabenex.ads.metrics.domain.tracker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stores each event, stamped with the time it was tracked, for the processor to publish.
 */
internal class RepositoryTrackingService(
    private val repository: TrackedEventRepository,
    private val scope: CoroutineScope,
    private val clock: () -> Long = System::currentTimeMillis
) : TrackingService {
    override fun track(event: TrackedEvent) {
        val trackedEvent = InternalTrackedEvent(name = event.name, properties = event.properties, timestamp = clock())
        scope.launch { repository.save(trackedEvent) }
    }
}
