package com.drabenex.ads.core.capping.infrastructure

import com.drabenex.ads.core.capping.action.NotifyAdShown
import com.drabenex.ads.core.config.domain.AdType
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType.CANCELED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.COMPLETED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.SHOW

/**
 * A fullscreen ad counts once it ends, completed or canceled, so that its own later events are not
 * capped away; an embedded ad counts when it is shown.
 */
class DualAdDisplayMetricUpdater(private val notifyAdShown: NotifyAdShown) : AdDisplayMetricsUpdater {

    override fun notify(event: AdSpaceEvent) {
        val type = event.adConfig.type
        val shown = if (AdType.isFullscreen(type)) event.hasAnyTypeOf(COMPLETED, CANCELED) else event has SHOW
        if (shown) notifyAdShown(type)
    }
}
