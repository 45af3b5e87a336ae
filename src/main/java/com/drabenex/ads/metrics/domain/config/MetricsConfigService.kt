/*
 * Supplies the metrics client configuration through a suspending get that never returns null.
 */
package com.drabenex.ads.metrics.domain.config

interface MetricsConfigService {
    suspend fun get(): MetricsClientConfig
}
