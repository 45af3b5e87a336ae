/*
 * Supplies user attributes; implementers must provide eterAgent and tags, while the others default
 * to empty or null.
 */
package com.drabenex.ads

interface UserInfoSupplier {
    val eterAgent: String
    val tags: Set<String>
    val biTags: Set<String>
        get() = emptySet()
    val daysSinceJoin: Int?
        get() = null
    val abTags: String?
        get() = null
}
