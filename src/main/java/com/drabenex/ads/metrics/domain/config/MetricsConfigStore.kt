/*
 * Keeps one metrics client configuration; get may return null, and the publish service then skips
 * publishing.
 */
package com.drabenex.ads.metrics.domain.config

interface MetricsConfigStore {
    suspend fun get(): MetricsClientConfig?
    suspend fun put(conf: MetricsClientConfig)
}
