/*
 * A test banner that inflates a fixed layout and fakes a load sequence. `load` reports requested
 * at once, then loaded and impression after 500 ms through the handler. `onDestroy` cancels that
 * delayed pair if it is still pending. Every event carries only the mediator name and the ad unit.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.test

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View

import com.drabenex.xads.mediation.R
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView

internal class TestMediatedBannerView(
    context: Context,
    private val adUnit: String,
    private val bannerEventListener: BannerEventListener,
    private val handler: Handler = Handler()
) : MediatedBannerView {

    /**
     * Loaded is always reported before impression, each with a freshly built properties map.
     */
    private val successCallbacks = {
        bannerEventListener.onBannerLoaded(getProperties())
        bannerEventListener.onBannerImpression(getProperties())
    }

    // Same instance is posted and removed so onDestroy can cancel it
    private val successRunnable = Runnable { successCallbacks() }

    private val testView: View = LayoutInflater.from(context)
        .inflate(R.layout.com_drabenex_xads_test_banner_view, null, false)

    override fun onDetached() {
        super.onDetached()
    }

    override fun getView(): View {
        return testView
    }

    override fun load() {
        launchLoad()
    }

    override fun onResume() {
        // No-op
    }

    override fun onPause() {
        // No-op
    }

    private fun launchLoad() {
        bannerEventListener.onBannerRequested(getProperties())
        notifyDelayedCallbacks()
    }

    private fun notifyDelayedCallbacks() {
        // If `load` runs twice, the runnable is queued twice. `removeCallbacks` later drops every
        // pending copy.
        handler.postDelayed(successRunnable, 500)
    }

    /**
     * Only callbacks still queued are cancelled; ones that already ran stay reported.
     */
    override fun onDestroy() {
        handler.removeCallbacks(successRunnable)
    }

    private fun getProperties(): Map<String, Any> =
        mapOf(
            MEDIATOR to TestMediator.Name,
            ADUNIT_ID to adUnit
        )

    companion object {
        const val MEDIATOR = "mediator"
        const val ADUNIT_ID = "adunit_id"
    }
}
