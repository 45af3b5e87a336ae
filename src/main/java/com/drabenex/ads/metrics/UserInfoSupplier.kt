package com.drabenex.ads.metrics

/**
 * Only getTags must be implemented; the others default to null or empty.
 */
interface UserInfoSupplier {
    fun getTags(): Set<String>

    fun getAbTags(): String? {
        return null
    }

    fun getBiTags(): Set<String> {
        return emptySet()
    }

    fun getDaysSinceJoin(): Int? {
        return null
    }
}
