package com.drabenex.ads.core.capping.domain

interface AdDisplayMetricsRepository {
    fun findFor(triggers: Set<String>): AdDisplayMetrics?
    fun findAll(): List<AdDisplayMetrics>
    fun store(displayMetrics: AdDisplayMetrics)

    /**
     * Replaces the stored metrics that have the same triggers as the given ones and keeps the rest.
     */
    fun update(metrics: List<AdDisplayMetrics>)
}
