package com.drabenex.ads.metrics.domain.config

/**
 * The metrics configuration the host gives.
 */
data class MetricsClientConfig(val processorConfig: ProcessorConfig)

/**
 * Every [processIntervalInMillis] the processor publishes, when enabled, once [batchSize] events
 * wait or [publishIntervalInMillis] passed since the last publish; a publish sends at most
 * [batchSize] events.
 */
data class ProcessorConfig(
    val batchSize: Int,
    val publishIntervalInMillis: Long,
    val processIntervalInMillis: Long,
    val publishConfig: PublishConfig = PublishConfig(enabled = true)
)

data class PublishConfig(val enabled: Boolean)
