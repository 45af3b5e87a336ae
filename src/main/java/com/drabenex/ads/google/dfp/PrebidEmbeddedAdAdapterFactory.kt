/*
 * Builds embedded banner adapters backed by an `AdManagerAdView`. Each `create` resolves the
 * target size, then creates a view from the application context. That view goes into a
 * `DfpBannerAdapter` together with the Prebid service, and the result is wrapped in an
 * `EmbeddedAdAdapterLoader`. The same view, a new `Tracker` and that loader are combined into the
 * returned `EmbeddedAdAdapter`.
 */
package com.drabenex.ads.google.dfp

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.EmbeddedTargetViewSize
import com.drabenex.ads.core.space.domain.adapter.EmbeddedAdAdapterLoader
import com.drabenex.ads.core.space.domain.adapter.IEmbeddedAdapter
import com.drabenex.ads.core.space.domain.getApplicationContext
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapterFactory
import com.drabenex.ads.prebid.PrebidService
import com.google.android.gms.ads.admanager.AdManagerAdView

class PrebidEmbeddedAdAdapterFactory(
    private val trackingService: TrackingService,
    override var isDebug: Boolean = false,
    private val prebidService: PrebidService
) : EmbeddedAdAdapterFactory {

    /**
     * Nothing is cached: every call yields a new view, banner adapter and tracker.
     */
    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties,
    ): IEmbeddedAdapter {
        val targetViewSize = getEmbeddedTargetViewSize(targetConfig)

        val adView = AdManagerAdView(targetConfig.getApplicationContext())
        val adapterNetwork = DfpBannerAdapter(adView, adConfig, customSegmentProperties, isDebug, targetViewSize, prebidService)
        val adapter = EmbeddedAdAdapterLoader(adapterNetwork)
        return EmbeddedAdAdapter(adView, Tracker(trackingService), adapter)
    }

    /**
     * Falls back to `MOBILE_LEADERBOARD` when the target config is not an `EmbeddedAdTargetConfig`
     * or its `targetViewSize` is null.
     */
    private fun getEmbeddedTargetViewSize(targetConfig: AdTargetConfig) =
        (targetConfig as? EmbeddedAdTargetConfig)?.targetViewSize
            ?: EmbeddedTargetViewSize.MOBILE_LEADERBOARD
}
