package com.drabenex.ads.core.config.deferred

import com.drabenex.ads.core.capping.infrastructure.AdDisplayMetricsUpdater
import com.drabenex.ads.core.space.domain.AdSpaceEvent

/**
 * The wrapped updater is fetched again on every event; while the supplier returns null, events are
 * not counted.
 */
class AdDisplayMetricUpdaterDeferred(private val deferredValue: () -> AdDisplayMetricsUpdater?) :
    AdDisplayMetricsUpdater {

    override fun notify(event: AdSpaceEvent) {
        deferredValue()?.notify(event)
    }
}
