/*
 * Stores metrics client configuration locally, converting between the domain config and its stored
 * representation through a store wrapper.
 */
package com.drabenex.ads.metrics.infrastructure.config

import com.drabenex.ads.metrics.domain.config.MetricsClientConfig
import com.drabenex.ads.metrics.domain.config.MetricsConfigStore

class LocalMetricsConfigStore(private val store: StoreWrapper<MetricsClientConfigRepresentation>) : MetricsConfigStore {

    override suspend fun get(): MetricsClientConfig? =
        store.get()?.let { it.toMetricsConfig() }

    override suspend fun put(conf: MetricsClientConfig) {
        store.put(conf.toResponse())
    }
}
