/*
 * Fetches metrics client configuration from the remote config client and maps it to the domain
 * model; errors from the client reach the caller uncaught.
 */
package com.drabenex.ads.metrics.infrastructure.config

import com.drabenex.ads.metrics.domain.config.MetricsClientConfig
import com.drabenex.ads.metrics.domain.config.MetricsConfigService

class RetrofitMetricsConfigService(private val configClient: MetricsConfigClient) : MetricsConfigService {
    override suspend fun get(): MetricsClientConfig = configClient.get().toMetricsConfig()
}
