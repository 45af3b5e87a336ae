/*
 * Reports alphabetic ordering as enabled unless XTags holds the
 * preloader_alphabetic_order_disabled tag in the toggles category, so an absent tag means enabled.
 */
package com.drabenex.xads.preloader.infrastructure.services

import com.drabenex.tags.XTags
import com.drabenex.xads.preloader.domain.services.ToggleService

class XTagsToggleService : ToggleService {

    private val preloaderAlphabeticOrderDisabled = "preloader_alphabetic_order_disabled"

    override fun isAlphabeticOrderEnabled(): Boolean =
        !XTags.contains(
            XTags.CategoryName("toggles"),
            XTags.TagName(preloaderAlphabeticOrderDisabled)
        )
}
