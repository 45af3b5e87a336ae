/*
 * Every read decodes the whole stored list, and every write rewrites it.
 */
package com.drabenex.ads.core.capping.domain

import com.drabenex.ads.core.capping.infrastructure.AdDisplayMetricsJsonCodec

/**
 * Keeps every display metric as one JSON list under a single key of the store.
 */
class DefaultAdDisplayMetricsRepository(
    private val store: SimpleStore,
    private val codec: AdDisplayMetricsJsonCodec
) : AdDisplayMetricsRepository {

    override fun findFor(triggers: Set<String>): AdDisplayMetrics? = findAll().firstOrNull { it.triggers == triggers }

    /**
     * A missing key reads as an empty list.
     */
    override fun findAll(): List<AdDisplayMetrics> = store.get(KEY)?.let(codec::decode) ?: emptyList()

    override fun store(displayMetrics: AdDisplayMetrics) = update(listOf(displayMetrics))

    /**
     * Synchronized so two updates cannot both read the old list and drop each other's entry.
     */
    @Synchronized
    override fun update(metrics: List<AdDisplayMetrics>) {
        val triggers = metrics.map { it.triggers }
        // Stored entries with matching triggers are dropped and the given ones appended. Storing
        // new metrics for triggers {a} replaces the old entry instead of adding a second one.
        store.set(KEY, codec.encode(findAll().filterNot { it.triggers in triggers } + metrics))
    }

    private companion object {
        const val KEY = "ad_display_metrics"
    }
}
