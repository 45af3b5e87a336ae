/*
 * Turns the outcome of one instance load into the report entry recorded for that instance, taking
 * its id, name and eCPM from the configuration.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import kotlin.time.Duration

/**
 * The success report takes the measured latency from the load result and has no cause or error
 * details.
 */
internal fun AdapterLoadResult.toSuccessReport(config: WaterfallAdapterConfiguration): InternalInstanceResult.Attempted =
    InternalInstanceResult.Success(
        configuration = config.toInstanceInformation(),
        latency = latency,
        cause = null,
        errorDetails = null
    )

/**
 * The error carries no timing, so the latency is zero.
 */
internal fun AdapterLoadError.toFailureReport(config: WaterfallAdapterConfiguration): InternalInstanceResult.Attempted =
    InternalInstanceResult.Failure(
        configuration = config.toInstanceInformation(),
        latency = Duration.ZERO,
        cause = toInstanceError(),
        errorDetails = toString()
    )
