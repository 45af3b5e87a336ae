/*
 * Decides whether an ad of a given type may be shown by pairing each stored capping rule with the
 * display count for that rule's triggers and testing the rule against it. Counts come from the
 * metrics repository, which can be written back during the check, so a query is not free of side
 * effects. With no rules, or no rule targeting the type, the answer is true.
 */
package com.drabenex.ads.core.capping.action

import com.drabenex.ads.core.capping.domain.AdDisplayMetricsRepository
import com.drabenex.ads.core.capping.domain.CappingRulesTracker
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.CappingRule
import com.drabenex.ads.manager.domain.CappingRulesRepository
import com.drabenex.xads.logger.AdsLogger

class DefaultIsAdAllowed(
    private val cappingRuleRepository: CappingRulesRepository,
    private val adDisplayMetricsRepository: AdDisplayMetricsRepository,
    private val currentTime: () -> Long,
    private val cappingTracker: CappingRulesTracker? = null
) : IsAdAllowed {
    // Every rule is evaluated and tracked, but only rules targeting this ad type decide the result.
    override operator fun invoke(adConfig: AdSpaceConfiguration): Boolean =
        (resolveRules().takeIf { it.isNotEmpty() }?.map { (rule, amount) ->
            val result = rule.test(amount)
            // The tracker sees every rule's outcome, including rules that do not target this ad
            // type.
            cappingTracker?.invoke(rule, result)
            // Example: rule A targets banner and fails, rule B targets video and passes; for
            // video, A becomes null and is dropped, so the result is true.
            if (adConfig.type in rule.targets) result else null
        }?.filterNotNull()?.all { it } ?: true)
            .also { allowed -> AdsLogger.debug("capping", "Check [${adConfig.type}] is allowed: $allowed") }

    private fun resolveRules(): List<Pair<CappingRule, Int>> {
        // Read once so that all rules are measured against the same instant.
        val currentTimeInSeconds = currentTime()
        return cappingRuleRepository.findAll().map { rule ->
            rule to findUpdatedCurrentAmount(rule, currentTimeInSeconds)
        }
    }

    private fun findUpdatedCurrentAmount(rule: CappingRule, time: Long): Int =
        adDisplayMetricsRepository.findFor(rule.triggers)?.let { displayMetrics ->
            displayMetrics.check(time) {
                // Persists the metrics whenever check calls back, so any change check makes to
                // them is saved.
                adDisplayMetricsRepository.store(displayMetrics)
            }
            // Missing metrics for these triggers count as zero shows.
            displayMetrics.getByResetPeriod(rule.resetPeriod)
        } ?: 0
}
