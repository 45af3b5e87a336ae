/*
 * Ties a banner view, a tracker and a loader together. requestLoad reports REQUESTED, then hands
 * the private notify to the loader. Because of this, every network event goes the same way: it
 * becomes an AdSpaceEvent with the loader's configuration, is tracked, and is then told to
 * observers. showOn moves the view between view groups, and detach and dispose take it off its
 * parent.
 */
package com.drabenex.ads.core.space.infrastructure.adapter

import android.view.View
import android.view.ViewGroup
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.EmbeddedAdAdapterLoader
import com.drabenex.ads.core.space.domain.adapter.IEmbeddedAdapter
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport

/**
 * A banner: the loader fills adView, and showing moves adView into the target's view group. Every
 * event is tracked, then told to the observers.
 */
class EmbeddedAdAdapter(
    private val adView: View,
    private val tracker: Tracker,
    private val loader: EmbeddedAdAdapterLoader,
    private val observableSupport: ObservableSupport<AdSpaceEvent> = ObservableSupport()
) : IEmbeddedAdapter, Observable<AdSpaceEvent> by observableSupport {

    override val adConfiguration get() = loader.adConfiguration

    override fun status(): AdStatus = loader.status

    override fun requestLoad(targetConfig: EmbeddedAdTargetConfig) {
        // REQUESTED is reported before the load starts, so it precedes any LOADED or FAILED_LOAD
        // from the loader.
        notify(AdSpaceEventType.REQUESTED)
        // Each call re-hooks the loader's callback, so repeated requests keep a single listener.
        loader.load(::notify)
    }

    override fun trackIntentionShow() = notify(AdSpaceEventType.INTENTION_SHOW)

    override fun showOn(targetConfig: EmbeddedAdTargetConfig) {
        // When the view already sits in the target group, it is not re-added and only SHOW is
        // reported again.
        if (currentViewGroup() != targetConfig.targetViewGroup) {
            // An Android view can have only one parent, so it is removed from its old group before
            // addView.
            detach()
            targetConfig.targetViewGroup.addView(adView)
        }
        // SHOW is reported on every call, including when the view was already in place.
        notify(AdSpaceEventType.SHOW)
    }

    override fun setCustomProperties(properties: CustomTrackingProperties) {
        // Stored on this adapter's own tracker, so it applies to events tracked afterwards.
        tracker.customTrackingProperties = properties
    }

    /**
     * Null while the view has no parent or its parent is not a ViewGroup.
     */
    override fun currentViewGroup(): ViewGroup? = adView.parent as? ViewGroup

    override fun detach() {
        currentViewGroup()?.removeView(adView)
    }

    override fun dispose() {
        // The view is removed first, then the loader clears its callback, so no later network
        // event is tracked or told.
        detach()
        loader.dispose()
    }

    private fun notify(type: AdSpaceEventType, properties: CustomTrackingProperties? = null) {
        // Events without properties get the empty set, so an AdSpaceEvent is never built with
        // null.
        val event = AdSpaceEvent(type, loader.adConfiguration, properties ?: CustomTrackingProperties.emptyTrackingProperties)
        // Tracking comes before observers, so an observer only ever sees an event that is already
        // tracked.
        tracker.notify(event)
        observableSupport.notify(event)
    }
}
