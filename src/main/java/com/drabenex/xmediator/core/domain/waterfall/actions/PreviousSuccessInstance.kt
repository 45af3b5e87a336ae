package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import kotlin.time.Duration

/**
 * The instance that filled last time, with its still loaded ad.
 */
internal data class PreviousSuccessInstance(
    val configuration: WaterfallAdapterConfiguration,
    val adapter: Loadable,
    val latency: Duration
)
