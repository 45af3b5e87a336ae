package com.drabenex.ads.prebidders.aps

import java.math.BigDecimal

/**
 * Strips one leading "v_" before the lookup; an unknown price point gives null.
 */
internal fun String.toCpm(): BigDecimal? {
    val cpm = this.removePrefix("v_").let { PricePointsMap.getPriceFor(it) }
    return cpm?.let { BigDecimal(it.toString()) }
}
