package com.drabenex.ads.metrics.infrastructure.service

import com.drabenex.tags.XTags

/**
 * A toggle is on while its tag is in the "toggles" category.
 */
class XTagsToggleService {
    fun isToggleEnabled(tag: String): Boolean =
        XTags.contains(XTags.CategoryName("toggles"), XTags.TagName(tag))
}
