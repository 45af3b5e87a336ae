package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.isActive
import okhttp3.internal.toImmutableList

internal class WaterfallInstanceResolver(
    private val timeProvider: TimeProvider,
    private val adapterLoader: AdapterLoader,
    private val uuid: String
) {

    private var stopped = false
    private val resultInstance = mutableListOf<InternalInstanceResult>()

    internal suspend fun resolve(
        lifecycleId: String,
        instances: List<WaterfallAdapterConfiguration>,
        successAdapter: AtomicReference<Loadable?>,
        successConfiguration: AtomicReference<WaterfallAdapterConfiguration?>,
        maxConfidenceTimeout: Long,
        confidenceThreshold: Int,
        attemptPosition: AtomicInteger,
        results: AtomicReference<MutableMap<String, Any>>,
        previousSuccessInstance: PreviousSuccessInstance? = null
    ): List<InternalInstanceResult> {
        resultInstance.clear()
        for (config in instances) {
            val resultDetails = resolveInstance(
                lifecycleId,
                successAdapter,
                successConfiguration,
                config,
                maxConfidenceTimeout,
                confidenceThreshold,
                attemptPosition,
                results,
                previousSuccessInstance
            )
            // Once stopped, results are only collected while the coroutine is still active
            if (!stopped || coroutineContext.isActive) {
                resultInstance.add(resultDetails)
            }
        }
        return resultInstance.toImmutableList()
    }

    internal fun stop(): List<InternalInstanceResult> {
        stopped = true
        return resultInstance.toImmutableList()
    }

    private suspend fun resolveInstance(
        lifecycleId: String,
        successAdapter: AtomicReference<Loadable?>,
        successConfiguration: AtomicReference<WaterfallAdapterConfiguration?>,
        config: WaterfallAdapterConfiguration,
        maxConfidenceTimeout: Long,
        confidenceThreshold: Int,
        attemptPosition: AtomicInteger,
        results: AtomicReference<MutableMap<String, Any>>,
        previousSuccessInstance: PreviousSuccessInstance?
    ): InternalInstanceResult {
        return when {
            isAdapterAlreadyFill(successAdapter) -> InternalInstanceResult.Unused(config.toInstanceInformation())
            config.confidence == -1 -> skippedFailureReport(config, "no_reason")
            isConfidenceLow(maxConfidenceTimeout, config, confidenceThreshold) -> skippedFailureReport(config, "confidence_timeout")
            config.id == previousSuccessInstance?.configuration?.id -> {
                attemptPosition.getAndIncrement()
                successAdapter.set(previousSuccessInstance.adapter)
                successConfiguration.set(previousSuccessInstance.configuration)
                results.get()["waterfall_attempt_position"] = attemptPosition.get()

                InternalInstanceResult.Success(
                    configuration = previousSuccessInstance.configuration.toInstanceInformation(),
                    latency = previousSuccessInstance.latency,
                    cause = null,
                    errorDetails = null
                )
            }
            else -> {
                attemptPosition.getAndIncrement()
                tryConfig(lifecycleId, config, successAdapter, successConfiguration, attemptPosition, results)
            }
        }
    }

    private suspend fun tryConfig(
        lifecycleId: String,
        config: WaterfallAdapterConfiguration,
        successAdapter: AtomicReference<Loadable?>,
        successConfiguration: AtomicReference<WaterfallAdapterConfiguration?>,
        attemptPosition: AtomicInteger,
        results: AtomicReference<MutableMap<String, Any>>
    ): InternalInstanceResult.Attempted {
        val result = adapterLoader.load(config)
        return when (result) {
            is Either.Success -> {
                XMediatorLogger.info(Category.waterfall) { "[$lifecycleId] [$uuid] Instance ${config.id} loaded" }
                XMediatorLogger.debug(Category.waterfall) { "[$lifecycleId] [$uuid] Instance ${config.id} load result: ${result.value}" }
                successAdapter.set(result.value.adapter)
                successConfiguration.set(config)
                results.get()["waterfall_attempt_position"] = attemptPosition.get()

                result.value.toSuccessReport(config)
            }
            is Either.Error -> {
                XMediatorLogger.debug(Category.waterfall) { "[$lifecycleId] [$uuid] Instance ${config.id} failed: ${result.error}" }
                result.error.toFailureReport(config)
            }
        }
    }

    private fun isAdapterAlreadyFill(successAdapter: AtomicReference<Loadable?>) = successAdapter.get() != null

    private fun isConfidenceLow(
        maxConfidenceTimeout: Long,
        config: WaterfallAdapterConfiguration,
        confidenceThreshold: Int
    ) = timeProvider.nowInMilliseconds() > maxConfidenceTimeout && config.confidence < confidenceThreshold

    private fun skippedFailureReport(
        config: WaterfallAdapterConfiguration,
        reason: String
    ) = InternalInstanceResult.Failure(
        configuration = config.toInstanceInformation(),
        latency = Duration.ZERO,
        cause = AdapterLoadError.Skipped(reason).toInstanceError(),
        errorDetails = null
    )
}
