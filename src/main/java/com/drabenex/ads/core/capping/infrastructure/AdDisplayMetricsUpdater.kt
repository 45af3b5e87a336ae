package com.drabenex.ads.core.capping.infrastructure

import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.utils.Observer

/**
 * Counts the shows that ad-space events report into the capping metrics.
 */
interface AdDisplayMetricsUpdater : Observer<AdSpaceEvent>
