/*
 * Maps configured ad type strings to enum values and to an embedded or fullscreen space type.
 */
package com.drabenex.ads.manager.domain

enum class AdType(val type: String, val spaceType: AdSpaceType) {
    BANNER("banner", AdSpaceType.EMBEDDED),
    INTERSTITIAL("interstitial", AdSpaceType.FULLSCREEN),
    VIDEO_REWARD("rewarded", AdSpaceType.FULLSCREEN),
    SURVEY("survey", AdSpaceType.FULLSCREEN);

    fun isType(type: String) =
        this.type.equals(type, true)

    companion object {
        private val cache = values().associateBy { it.type }

        // Exact-case lookup: "banner" gives BANNER, while "Banner" throws, unlike the
        // case-insensitive isType.
        fun create(type: String) = cache[type] ?: throw InvalidAdTypeException(type)
    }

    class InvalidAdTypeException(invalidAdType: String) : RuntimeException("[$invalidAdType] is invalid")
}
