/*
 * Only eterAgent and tags need implementing; the other properties default to empty or null.
 */
package com.drabenex.builder

interface UserInfoSupplier {
    val eterAgent: String
    val biTags: Set<String>
        get() = emptySet()
    val tags: Set<String>
    val abTags: String?
        get() = null
    val daysSinceJoin: Int?
        get() = null
}
