package com.drabenex.ads.metrics.domain.config

/**
 * The host's configuration, kept in the store on each read; when the host fails, the one kept
 * last. With nothing kept, the host's error is thrown.
 */
class DefaultMetricsConfigRepository(
    private val service: MetricsConfigService,
    private val store: MetricsConfigStore
) : MetricsConfigRepository {
    override suspend fun get(): MetricsClientConfig = try {
        service.get().also { store.put(it) }
    } catch (e: Exception) {
        store.get() ?: throw e
    }
}
