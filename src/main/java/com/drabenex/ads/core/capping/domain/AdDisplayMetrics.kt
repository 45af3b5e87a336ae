package com.drabenex.ads.core.capping.domain

/**
 * The shows of the trigger ad types, one metric per reset period.
 */
data class AdDisplayMetrics(val triggers: Set<String>, var metrics: List<AdDisplayMetric>) {

    /**
     * Drops the metrics that have expired by currentTime and calls onChanged if there were any.
     */
    fun check(currentTime: Long, onChanged: () -> Unit) {
        val valid = metrics.filterNot { it.resetPolicy.expired(currentTime) }
        if (valid.size != metrics.size) {
            metrics = valid
            onChanged()
        }
    }

    fun getByResetPeriod(resetPeriod: Long): Int =
        metrics.firstOrNull { (it.resetPolicy as? ResetByPeriodPolicy)?.periodInSeconds == resetPeriod }
            ?.amount ?: 0
}
