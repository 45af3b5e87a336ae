/*
 * Supplies the metrics client configuration from a suspending get that never returns null.
 */
package com.drabenex.ads.metrics.domain.config

interface MetricsConfigRepository {
    suspend fun get(): MetricsClientConfig
}
