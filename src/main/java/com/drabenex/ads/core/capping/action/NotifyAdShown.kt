/*
 * Records one display of an ad type by incrementing the counters of every capping rule whose
 * triggers include that type. Rules are grouped by trigger set, and each group becomes one
 * AdDisplayMetrics holding one counter per rule, matched to stored counters by reset period. A
 * stored counter is reused only if it has not expired and some stored metrics still hold a
 * non-zero amount for the group's rules. Otherwise a fresh zero counter starting now is created.
 * All groups are written back in one update call.
 */
package com.drabenex.ads.core.capping.action

import com.drabenex.ads.core.capping.domain.AdDisplayMetric
import com.drabenex.ads.core.capping.domain.AdDisplayMetrics
import com.drabenex.ads.core.capping.domain.AdDisplayMetricsRepository
import com.drabenex.ads.core.capping.domain.ResetByPeriodPolicy
import com.drabenex.ads.manager.domain.CappingRule
import com.drabenex.ads.manager.domain.CappingRulesRepository
import com.drabenex.xads.logger.AdsLogger

class NotifyAdShown(
    private val cappingRules: CappingRulesRepository,
    private val adDisplayMetricsRepository: AdDisplayMetricsRepository,
    private val currentTime: () -> Long,
) {

    operator fun invoke(adType: String) {
        AdsLogger.debug("capping", "Notified [$adType] show time ${currentTime()}")
        // Nothing is read or written when no rule is triggered by this ad type.
        cappingRules
            .findAll()
            .filter { rule: CappingRule -> adType in rule.triggers }
            .groupBy { rule -> rule.triggers }
            .takeIf { it.isNotEmpty() }
            ?.let {
                // Loaded once and shared by every trigger group.
                val allDisplayMetrics = adDisplayMetricsRepository.findAll()
                it.map { (triggers, cappingRules) ->
                    displayMetrics(triggers, cappingRules, allDisplayMetrics)
                }.map(::increment).takeIf { incremented -> incremented.isNotEmpty() }?.let(adDisplayMetricsRepository::update)

                AdsLogger.debug("capping") { "Metrics after notify: ${adDisplayMetricsRepository.findAll()}" }
            }
    }

    private fun displayMetrics(
        triggers: Set<String>,
        cappingRules: List<CappingRule>,
        allDisplayMetrics: List<AdDisplayMetrics>
    ): AdDisplayMetrics {
        val previousDisplayMetrics = findPreviousMetrics(triggers, cappingRules, allDisplayMetrics)
        return createDisplayMetrics(triggers, cappingRules, previousDisplayMetrics)
    }

    // Previous metrics are kept only if some stored metrics already hold a non-zero amount for these rules.
    private fun findPreviousMetrics(
        triggers: Set<String>,
        cappingRules: List<CappingRule>,
        allDisplayMetrics: List<AdDisplayMetrics>
    ) = allDisplayMetrics
        .any { isUsed(it, cappingRules) }
        .let { isResettingMetricsValid ->
            allDisplayMetrics
                .firstOrNull { metrics -> metrics.triggers == triggers }
                ?.metrics
                ?.filter { isResettingMetricsValid }
                ?: emptyList()
        }

    /**
     * Tested against all stored entries, not only those with the same triggers; an entry counts as
     * used if any rule's reset period yields a non-zero amount from it.
     */
    private fun isUsed(metric: AdDisplayMetrics, cappingRules: List<CappingRule>) =
        cappingRules.any { cappingRule -> metric.getByResetPeriod(cappingRule.resetPeriod) != 0 }

    private fun createDisplayMetrics(
        triggers: Set<String>,
        cappingRules: List<CappingRule>,
        previousDisplayMetrics: List<AdDisplayMetric>
    ): AdDisplayMetrics {
        // One counter per rule, in rule order; two rules with the same reset period both pick up
        // the same previous counter.
        val metrics = cappingRules.map { cappingRule ->
            findValidDisplayMetric(previousDisplayMetrics, cappingRule)
                ?: createDisplayMetric(cappingRule)
        }
        return AdDisplayMetrics(triggers, metrics)
    }

    private fun findValidDisplayMetric(
        displayMetrics: List<AdDisplayMetric>,
        cappingRule: CappingRule
    ): AdDisplayMetric? {
        // The cast requires every stored counter to use ResetByPeriodPolicy, otherwise it throws.
        // An expired match yields null, so the caller replaces it with a new counter restarting at
        // zero.
        return displayMetrics
            .firstOrNull { cappingRule.resetPeriod == (it.resetPolicy as ResetByPeriodPolicy).periodInSeconds }
            ?.let { displayMetric ->
                if (!hasExpired(displayMetric)) {
                    displayMetric
                } else {
                    null
                }
            }
    }

    private fun hasExpired(displayMetric: AdDisplayMetric): Boolean =
        (displayMetric.resetPolicy as ResetByPeriodPolicy).expired(currentTime())

    private fun createDisplayMetric(cappingRule: CappingRule): AdDisplayMetric {
        // Example: a rule with resetPeriod 3600 gets a counter at 0 whose period starts now;
        // increment then stores it as 1.
        return AdDisplayMetric(0, ResetByPeriodPolicy(
                cappingRule.resetPeriod,
                currentTime()
            )
        )
    }

    /**
     * Every counter in the group is raised by one by building new objects, and the trigger set is
     * kept as is.
     */
    private fun increment(displayMetrics: AdDisplayMetrics): AdDisplayMetrics =
        displayMetrics.metrics.map { AdDisplayMetric(it.amount + 1, it.resetPolicy) }
            .let { AdDisplayMetrics(displayMetrics.triggers, it) }
}
