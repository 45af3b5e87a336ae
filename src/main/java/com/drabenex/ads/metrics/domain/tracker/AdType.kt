/*
 * Maps ad type strings such as "rewarded" to AdType constants, each tagged as embedded or
 * fullscreen, using a lookup built once from the constants' strings.
 */
package com.drabenex.ads.metrics.domain.tracker

import com.drabenex.ads.metrics.domain.tracker.AdSpaceType.EMBEDDED
import com.drabenex.ads.metrics.domain.tracker.AdSpaceType.FULLSCREEN

enum class AdType(val type: String, val spaceType: AdSpaceType) {
    BANNER("banner", EMBEDDED),
    INTERSTITIAL("interstitial", FULLSCREEN),
    VIDEO_REWARD("rewarded", FULLSCREEN);

    fun isType(type: String) = this.type.equals(type, true)

    companion object {

        private val cache =
            values().associateBy { it.type }

        // Lookup is case-sensitive, unlike isType, so "Rewarded" throws; isFullscreen returns
        // false for unknown strings instead.
        fun create(type: String) = cache[type] ?: throw InvalidAdTypeException(type)

        fun isFullscreen(type: String) = cache[type]?.spaceType == FULLSCREEN
    }

    class InvalidAdTypeException(invalidAdType: String) : RuntimeException("[$invalidAdType] is invalid")

}
