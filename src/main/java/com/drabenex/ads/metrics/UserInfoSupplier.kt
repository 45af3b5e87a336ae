package com.drabenex.ads.metrics

/**
 * Only tags must be implemented; the others default to null or empty.
 */
interface UserInfoSupplier {
    val tags: Set<String>

    val abTags: String?
        get() = null

    val biTags: Set<String>
        get() = emptySet()

    val daysSinceJoin: Int?
        get() = null
}
