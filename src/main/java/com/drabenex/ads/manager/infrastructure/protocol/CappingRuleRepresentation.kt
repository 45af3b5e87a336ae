/*
 * JSON form of a capping rule, with its sets carried as lists.
 */
package com.drabenex.ads.manager.infrastructure.protocol

data class CappingRuleRepresentation(
    val triggers: List<String>,
    val targets: List<String>,
    val amount: Int,
    val resetPeriod: Long
)
