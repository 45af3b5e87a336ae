/*
 * Runs a background loop that fetches processor config on each pass, calls
 * publishService.publish() when publishing is enabled, then waits the configured interval. start
 * launches the loop only when no job exists yet or the previous one is no longer active, so
 * repeated calls don't stack workers. stop cancels that job from a new coroutine in the same
 * scope. Config comes from fixed local values or from the repository on each pass, so repository
 * changes apply on the next iteration.
 */
package com.drabenex.ads.metrics.domain.tracker

import com.drabenex.ads.metrics.domain.config.MetricsConfigRepository
import com.drabenex.ads.metrics.domain.config.ProcessorConfig
import com.drabenex.xads.logger.AdsLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

internal class CoroutineTrackedEventProcessor(
    override val coroutineContext: CoroutineContext,
    private val metricsConfigRepository: MetricsConfigRepository,
    private val publishService: PublishService,
    private val useLocalProcessorConfig: Boolean
) : CoroutineScope, TrackedEventProcessor {

    private companion object {
        const val TAG = "ads-metrics"
        const val COROUTINE_NAME = "tracked-event-processor"
    }

    /**
     * Set only by start; isJobAvailable and stop check initialization before touching it.
     */
    private lateinit var job: Job

    override fun start() {
        if (isJobAvailable()) {
            job = launch(CoroutineName(COROUTINE_NAME)) {
                launchWorker(this)
            }
        }
    }

    private fun isJobAvailable() = !::job.isInitialized || !job.isActive

    override fun stop() {
        launch(CoroutineName(COROUTINE_NAME)) {
            if (::job.isInitialized) job.cancel()
        }
    }

    private fun launchWorker(scope: CoroutineScope) = scope.launch {
        repeatUntilCancelled(this) { config ->
            if (config.publishConfig.enabled) {
                publishService.publish()
            }
        }
    }

    // Runs the block with a fresh config on each pass; failures are logged and the loop retries
    private suspend fun repeatUntilCancelled(
        scope: CoroutineScope,
        block: suspend (config: ProcessorConfig) -> Unit
    ) {
        // A caught cancellation doesn't break out directly; the loop ends when isActive turns
        // false on the next check.
        while (scope.isActive) {
            try {
                val config = getProcessorConfig()
                block(config)
                val interval = config.processIntervalInMillis
                // An interval of zero or less yields instead of delaying, so other coroutines
                // still get a turn.
                if (interval > 0) {
                    delay(interval)
                } else {
                    yield()
                }
            } catch (ex: CancellationException) {
                AdsLogger.debug(TAG, "coroutine on ${Thread.currentThread().name} cancelled")
            } catch (e: Exception) {
                AdsLogger.error(TAG, "${Thread.currentThread().name} failed with {$e}. Retrying...", e)
            }
        }
        AdsLogger.debug(TAG, "coroutine on ${Thread.currentThread().name} exiting")
    }

    private suspend fun getProcessorConfig(): ProcessorConfig {
        // Local values are 10, then 120 s and 20 s in milliseconds (120000 and 20000).
        return if (useLocalProcessorConfig) ProcessorConfig(
            10,
            TimeUnit.SECONDS.toMillis(120),
            TimeUnit.SECONDS.toMillis(20)
        ) else {
            metricsConfigRepository.get().processorConfig
        }
    }
}
