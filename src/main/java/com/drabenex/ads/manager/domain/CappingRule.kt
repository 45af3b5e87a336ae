package com.drabenex.ads.manager.domain

/**
 * Shows of the trigger ad types within resetPeriod count against amount for the target ad types.
 */
data class CappingRule(
    val triggers: Set<String>,
    val targets: Set<String>,
    val amount: Int,
    val resetPeriod: Long
) {
    fun test(currentAmount: Int): Boolean = currentAmount < amount
}
