/*
 * Neither the load listener nor the show listener is ever called, so code waiting for a load
 * result from this ad gets no callback at all, and isReady stays false whatever was called before
 * it.
 */
package com.drabenex.xads.mediation.infrastructure.mediators

import android.util.Log
import com.drabenex.xads.mediation.domain.model.FullscreenLoadEventListener
import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen

/**
 * Like DummyMediatedBanner, each call only logs: it never loads and is never ready.
 */
class DummyMediatedFullscreen : MediatedFullscreen {
    private val tag: String = "DummyFullscreen"

    override fun load(loadEventListener: FullscreenLoadEventListener) {
        Log.d(tag, "load")
    }

    override fun show(showEventListener: FullscreenShowEventListener) {
        Log.d(tag, "show")
    }

    override fun isReady(): Boolean = false
}
