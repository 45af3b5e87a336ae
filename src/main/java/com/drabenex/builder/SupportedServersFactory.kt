package com.drabenex.builder

import com.drabenex.ads.metrics.UserInfoSupplier

private fun UserInfoSupplier.toTagsSet(): Set<String> {
    // A failing AB tags lookup is treated as no AB tags
    val abTags = try {
        abTags
    } catch (e: Exception) {
        null
    }
    // All tags are merged into one set, so a tag found in several sources appears once.
    return biTags
        .plus(tags)
        .plus(abTags?.let { setOf(it) }.orEmpty())
}
