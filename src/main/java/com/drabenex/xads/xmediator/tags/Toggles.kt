package com.drabenex.xads.xmediator.tags

import com.drabenex.ads.core.di.CoreDI
import com.drabenex.tags.XTags

/**
 * The XMediator toggles. The await-mediation one is read once from the XTags "toggles" category by
 * initToggles, so it stays the same for the whole session.
 */
object Toggles {
    private var awaitMediationCallbackEnabled = false

    fun initToggles() {
        awaitMediationCallbackEnabled = XTags.contains(
            XTags.CategoryName("toggles"),
            XTags.TagName("xmediator_await_mediation_callback_enabled")
        )
    }

    fun isAwaitMediationCallbackEnabled(): Boolean = awaitMediationCallbackEnabled

    fun isWaitLeakActivityInitializationEnabled(): Boolean =
        CoreDI.toggleService().isWaitLeakActivityInitializationEnabled()
}
