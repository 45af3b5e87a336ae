/*
 * A frame that hosts one mediated banner for a space and turns each banner callback into the
 * matching TrackingEvent on the space's TrackEventAction. The first load asks the factory for the
 * mediated view, keeps it and adds its view as a child, and later loads reuse that view. When the
 * factory gives null, nothing is kept or added and that load does nothing, so the next load asks
 * the factory again.
 */
package com.drabenex.xads.sponsored.delivery

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView
import com.drabenex.xads.sponsored.domain.action.MediatedBannerViewFactory
import com.drabenex.xads.sponsored.domain.action.TrackEventAction
import com.drabenex.xads.sponsored.domain.model.TrackingEvent

/**
 * Holds the mediated banner view of a space and reports the banner's events to the space. The
 * mediated view is made on the first load and loaded again on each later one.
 */
@SuppressLint("ViewConstructor")
class BannerView(
    context: Context,
    private val spaceName: String,
    private val mediatedBannerViewFactory: MediatedBannerViewFactory,
    private val trackEventAction: TrackEventAction
) : FrameLayout(context), BannerEventListener {

    /**
     * Null until the factory returns a view; once set, it is never replaced.
     */
    private var mediatedBannerView: MediatedBannerView? = null

    fun load() {
        val bannerView = mediatedBannerView ?: mediatedBannerViewFactory.create(spaceName, this, context)
            ?.also {
                mediatedBannerView = it
                addView(it.getView())
            }
        // On later calls this reloads the kept view, so each load refreshes the same banner and
        // never adds a second child.
        bannerView?.load()
    }

    override fun onBannerRequested(properties: Map<String, Any>) =
        trackEventAction.execute(TrackingEvent.Request(properties))

    override fun onBannerLoaded(properties: Map<String, Any>) =
        trackEventAction.execute(TrackingEvent.Load(properties))

    override fun onBannerFailed(properties: Map<String, Any>) =
        trackEventAction.execute(TrackingEvent.FailedToLoad(properties))

    override fun onBannerClicked(properties: Map<String, Any>) =
        trackEventAction.execute(TrackingEvent.Click(properties))

    override fun onBannerImpression(properties: Map<String, Any>) =
        trackEventAction.execute(TrackingEvent.Impression(properties))
}
