package com.drabenex.ads.unity.infrastructure

import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.unity.domain.ToggleService
import com.drabenex.tags.XTags

/**
 * A toggle is on while its tag is in the XTags "toggles" category.
 */
class XTagsToggleService : ToggleService {
    override fun isStatusThreadSafeEnabled() = "unity_status_thread_safe_enabled".isToggleEnabled()

    override fun isCoroutineEnabled() = "unity_coroutine_enabled".isToggleEnabled()

    fun isBannerRefactorEnabled() = CoreDI.toggleService().isBannerRefactorEnabled()

    private fun String.isToggleEnabled() = XTags.contains(XTags.CategoryName("toggles"), XTags.TagName(this))
}
