/*
 * Retry settings for metrics publishing; interval values are milliseconds.
 */
package com.drabenex.ads.metrics.infrastructure.config

internal data class PublisherConfiguration(val retryMaxAttempts: Int = 3, val interval: Double = 10000.0, val intervalMultiplier: Double = 2.0)
