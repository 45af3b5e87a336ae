package com.drabenex.ads.prebidders.aps

import java.math.BigDecimal

/**
 * The APS account's price points, as its price point file lists them: the price point that APS
 * answers in "amznslots" and its CPM in USD.
 */
internal object PricePointsMap {
    private val prices = mapOf<String, Number>("pp1" to 0.25, "pp2" to 0.5, "pp3" to 1, "pp4" to 2.5, "pp5" to 5, "pp6" to 10)

    fun getPriceFor(pricePoint: String): Number? = prices[pricePoint]
}

/**
 * A slot that is no price point reads "<prefix><width>x<height>p<bucket>", e.g. "o320x50p7"; its
 * bucket counts in steps of the format's price granularity. Another size gives no slot.
 */
private val SLOT = Regex("""[a-z_]*(\d+x\d+)p(\d+)""")

private fun String.slotFor(vararg sizes: String): Int? =
    SLOT.matchEntire(this)?.groupValues?.takeIf { it[1] in sizes }?.get(2)?.toInt()

private fun Int.bucketCpm(step: String) = BigDecimal(step).multiply(BigDecimal(this))

internal fun String.bannerTagToSlot() = slotFor("320x50")

internal fun Int.bannerSlotToCpm(): BigDecimal? = bucketCpm("0.10")

internal fun String.interstitialTagToSlot() = slotFor("320x480", "480x320")

internal fun Int.interstitialSlotToCpm(): BigDecimal? = bucketCpm("0.50")

internal fun String.videoTagToSlot() = slotFor("640x390")

internal fun Int.videoSlotToCpm(): BigDecimal? = bucketCpm("1.00")
