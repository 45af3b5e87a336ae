/*
 * Creates test fullscreen ads: each create returns a FullscreenAdSpace around a new
 * TestInterstitialAdapter, with a Tracker over the given tracking service.
 */
package com.drabenex.ads.testserver

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.adapter.AdAdapter
import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.FullscreenAdSpace

/**
 * Test interstitials and rewarded ads, shown on TestFullscreenActivity.
 */
class TestFullscreenAdAdapterFactory(private val trackingService: TrackingService) : AdAdapterFactory {

    /**
     * Read by create and passed to each new FullscreenAdSpace, so set it before creating ads.
     */
    override var isDebug = false

    /**
     * customSegmentProperties is not used by test ads.
     */
    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): AdAdapter = FullscreenAdSpace(TestInterstitialAdapter(), targetConfig, adConfig, Tracker(trackingService), isDebug)
}
