/*
 * Runs a metrics-publishing call up to retryMaxAttempts times. It waits longer after each failure
 * and rethrows the last error if no attempt succeeds. The retry count and the random base delay
 * belong to the instance.
 */
package com.drabenex.ads.metrics.infrastructure.config

import com.drabenex.xads.logger.AdsLogger

import kotlinx.coroutines.delay

import retrofit2.Response

import kotlin.random.Random

internal class IntervalRetry(private val publisherConfiguration: PublisherConfiguration, private val call: suspend () -> Response<Unit>) {

    private var count = 0
    /**
     * Random base delay from interval up to twice the interval, fixed once per instance: 10000 to
     * 20000 ms with the defaults.
     */
    private var currentDelay = Random.nextDouble(publisherConfiguration.interval, publisherConfiguration.interval*2)

    private fun nextDelay(): Long {
        // No wait after the final attempt: with 3 attempts, the third failure has count 2 and
        // returns 0.
        if (count + 1 >= publisherConfiguration.retryMaxAttempts) {
            return 0
        }
        // With interval 10000, multiplier 2 and a base of 15000, the first wait is 15000 and the
        // second is 20000*1+15000=35000.
        val delay = (publisherConfiguration.interval * publisherConfiguration.intervalMultiplier)*count + currentDelay
        count++
        AdsLogger.debug("ads-metrics","delay publisher interval: $delay")
        return delay.toLong()
    }

    suspend fun execute() {
        // If retryMaxAttempts is zero or less, no call runs and this plain exception is thrown.
        var lastError: Throwable = RuntimeException()
        repeat(publisherConfiguration.retryMaxAttempts) {
            try {
                val response = call()
                AdsLogger.debug("ads-metrics", "Successful request $response")
                if (response.isSuccessful) {
                    return
                }
                // A non-successful response is turned into an exception so it is retried like a
                // network failure.
                throw RuntimeException("Server error publishing metrics")
            } catch (e: Exception) {
                AdsLogger.error("ads-metrics", "Unexpected request error publishing metrics", e)
                lastError = e
                delay(nextDelay())
            }
        }
        throw lastError
    }
}
