/*
 * Banner that only writes the same debug log line on load, resume, pause and destroy; it keeps the
 * interface's empty onDetached.
 */
package com.drabenex.xads.mediation.infrastructure.mediators

import android.util.Log
import android.view.View
import com.drabenex.xads.mediation.domain.model.MediatedBannerView

class DummyMediatedBanner: MediatedBannerView {
    private val tag: String = "DummyBanner"

    override fun onResume() {
        Log.d(tag, "isReady")
    }

    override fun onPause() {
        Log.d(tag, "isReady")
    }

    override fun onDestroy() {
        Log.d(tag, "isReady")
    }

    override fun load() {
        Log.d(tag, "isReady")
    }

    override fun getView(): View {
        TODO("Not yet implemented")
    }
}
