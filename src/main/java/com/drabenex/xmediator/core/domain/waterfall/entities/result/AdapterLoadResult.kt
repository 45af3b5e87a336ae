package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import kotlin.time.Duration

/**
 * A loaded ad, with the creative the network named and how long creating and loading took.
 */
internal data class AdapterLoadResult(
    val adapter: Loadable,
    val creativeId: String?,
    val latency: Duration
)
