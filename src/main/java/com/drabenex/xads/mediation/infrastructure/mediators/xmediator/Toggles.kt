package com.drabenex.xads.mediation.infrastructure.mediators.xmediator

import com.drabenex.tags.XTags

/**
 * The XMediator toggles, read once from the XTags "toggles" category by initToggles, so they stay
 * the same for the whole session.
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
}
