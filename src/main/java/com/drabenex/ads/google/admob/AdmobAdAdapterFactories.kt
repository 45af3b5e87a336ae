/*
 * Holds AdMob's two adapter factories. Each create builds a fresh Tracker over the shared tracking
 * service and wires AdMob's network code into the core adapter types. The banner path puts an
 * AdView into AdmobBannerAdapter, a loader and EmbeddedAdAdapter. The fullscreen path wraps
 * AdmobInterstitialAdapter in FullscreenAdSpace.
 */
package com.drabenex.ads.google.admob

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.adapter.AdAdapter
import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory
import com.drabenex.ads.core.space.domain.adapter.EmbeddedAdAdapterLoader
import com.drabenex.ads.core.space.domain.adapter.IEmbeddedAdapter
import com.drabenex.ads.core.space.domain.getApplicationContext
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapterFactory
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.FullscreenAdSpace
import com.drabenex.ads.google.admob.embedded.AdmobBannerAdapter
import com.drabenex.ads.google.admob.fullscreen.AdmobInterstitialAdapter
import com.google.android.gms.ads.AdView

internal class AdmobEmbeddedAdAdapterFactory(
    private val trackingService: TrackingService,
    override var isDebug: Boolean
) : EmbeddedAdAdapterFactory {

    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): IEmbeddedAdapter {
        // The same AdView goes to the banner adapter that loads it and to EmbeddedAdAdapter that
        // places it, so the loaded ad is the view that gets shown.
        val adView = AdView(targetConfig.getApplicationContext())
        // isDebug is read now, so later changes don't reach this adapter; each adapter's own
        // Tracker keeps its custom properties apart from other spaces'.
        return EmbeddedAdAdapter(adView, Tracker(trackingService), EmbeddedAdAdapterLoader(AdmobBannerAdapter(adView, adConfig, isDebug)))
    }
}

internal class AdmobFullscreenAdAdapterFactory(
    private val trackingService: TrackingService,
    override var isDebug: Boolean
) : AdAdapterFactory {

    /**
     * Each space gets its own Tracker, so setCustomProperties on one space leaves the others
     * untouched.
     */
    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): AdAdapter = FullscreenAdSpace(AdmobInterstitialAdapter(adConfig), targetConfig, adConfig, Tracker(trackingService), isDebug)
}
