package com.drabenex.ads.metrics.infrastructure.config

import com.drabenex.ads.metrics.domain.config.MetricsClientConfig
import com.drabenex.ads.metrics.domain.config.ProcessorConfig
import retrofit2.http.GET

/**
 * The configuration as the host sends it and the store keeps it, e.g. {"processorConfig":
 * {"batchSize": 10, "publishIntervalInMillis": 120000, "processIntervalInMillis": 20000,
 * "publishConfig": {"enabled": true}}}.
 */
data class MetricsClientConfigRepresentation(val processorConfig: ProcessorConfig) {
    fun toMetricsConfig() = MetricsClientConfig(processorConfig)
}

fun MetricsClientConfig.toResponse() = MetricsClientConfigRepresentation(processorConfig)

interface MetricsConfigClient {
    @GET("metrics/config")
    suspend fun get(): MetricsClientConfigRepresentation
}
