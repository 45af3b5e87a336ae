/*
 * Contract for one network banner: loading, showing into a view group, moving out again, and
 * reporting ad-space events to observers.
 */
package com.drabenex.ads.core.space.domain.adapter

import android.view.ViewGroup
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.utils.Observable

/**
 * A banner of one network and its view.
 */
interface IEmbeddedAdapter : Observable<AdSpaceEvent> {
    val adConfiguration: AdAdapterConfiguration

    /**
     * In EmbeddedAdAdapter this reads the loader's status, AVAILABLE from LOADED until a failed
     * load or dispose.
     */
    fun status(): AdStatus
    fun requestLoad(targetConfig: EmbeddedAdTargetConfig)
    fun trackIntentionShow()

    /**
     * Puts the banner's view into the target's view group.
     */
    fun showOn(targetConfig: EmbeddedAdTargetConfig)
    fun setCustomProperties(properties: CustomTrackingProperties)
    /**
     * In EmbeddedAdAdapter this is null while the banner's view has no ViewGroup parent.
     */
    fun currentViewGroup(): ViewGroup?
    fun detach()
    /**
     * In EmbeddedAdAdapter this detaches the view and then disposes the loader.
     */
    fun dispose()
}
