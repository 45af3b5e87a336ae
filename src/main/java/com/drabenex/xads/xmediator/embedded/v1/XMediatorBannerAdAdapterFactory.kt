/*
 * Builds a classic embedded adapter around an XMediator banner. The SDK banner is made on an
 * activity for the configured ad id at the standard banner size. Its view becomes the adapter's
 * view, and its callbacks reach tracking through XMediatorBannerAdapter.
 */
package com.drabenex.xads.xmediator.embedded.v1

import android.app.Activity
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.EmbeddedAdAdapterLoader
import com.drabenex.ads.core.space.domain.adapter.IEmbeddedAdapter
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapterFactory
import com.drabenex.xmediator.core.api.Banner

/**
 * XMediator banners, loaded through the mediation SDK on the target's activity.
 */
class XMediatorBannerAdAdapterFactory(
    private val trackingService: TrackingService,
    override var isDebug: Boolean
) : EmbeddedAdAdapterFactory {

    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): IEmbeddedAdapter {
        // Only embedded targets may reach this factory; any other target fails the cast.
        val target = targetConfig as EmbeddedAdTargetConfig
        // Prefers the target's activity; without one, the container's context must itself be an
        // Activity, or the cast fails.
        val banner = Banner(target.activity ?: target.targetViewGroup.context as Activity, adConfig.id, Banner.Size.BANNER)
        return EmbeddedAdAdapter(banner.view, Tracker(trackingService), EmbeddedAdAdapterLoader(XMediatorBannerAdapter(adConfig, banner)))
    }
}
