/*
 * Maps ad type strings to enum constants, each tagged embedded or fullscreen, through a map keyed
 * by the exact type string.
 */
package com.drabenex.ads.core.config.domain

import com.drabenex.ads.core.space.domain.AdSpaceType

enum class AdType(val type: String, val spaceType: AdSpaceType) {
    BANNER("banner", AdSpaceType.EMBEDDED),
    INTERSTITIAL("interstitial", AdSpaceType.FULLSCREEN),
    VIDEO_REWARD("rewarded", AdSpaceType.FULLSCREEN),
    SURVEY("survey", AdSpaceType.FULLSCREEN),
    OFFERWALL("offerwall", AdSpaceType.FULLSCREEN);

    class InvalidAdTypeException(invalidAdType: String) : RuntimeException("[$invalidAdType] is invalid")

    fun isType(type: String): Boolean {
        return this.type.equals(type, ignoreCase = true)
    }

    companion object {

        private val cache = values().associateBy(AdType::type)

        /**
         * Exact-case lookup: "Banner" throws here, though BANNER.isType("Banner") is true.
         */
        fun create(type: String): AdType = cache[type] ?: throw InvalidAdTypeException(type)

        /**
         * Unknown strings give false rather than throwing.
         */
        fun isFullscreen(type: String): Boolean = cache[type]?.spaceType == AdSpaceType.FULLSCREEN
    }
}
