package com.drabenex.ads.core.capping.domain

import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.manager.domain.CappingRule

/**
 * Sees the result of every capping rule checked; tracks those that have reached their amount, as
 * "capping_reached". The rules are checked on every ad-space event, so passing ones are not
 * tracked.
 */
class CappingRulesTracker(private val trackingService: ExternalTrackingService) {

    operator fun invoke(rule: CappingRule, result: Boolean) {
        if (result) return
        trackingService.track(
            TrackedEvent(
                "capping_reached",
                mapOf(
                    "triggers" to rule.triggers.sorted().joinToString(","),
                    "targets" to rule.targets.sorted().joinToString(","),
                    "amount" to rule.amount,
                    "reset_period" to rule.resetPeriod
                )
            )
        )
    }
}
