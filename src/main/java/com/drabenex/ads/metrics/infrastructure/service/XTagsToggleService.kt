package com.drabenex.ads.metrics.infrastructure.service

import com.drabenex.ads.core.di.CoreDI

/**
 * A toggle is on while its tag is in the "toggles" category.
 */
class XTagsToggleService {
    fun isToggleEnabled(tag: String): Boolean = CoreDI.toggleService().isEnabled(tag)
}
