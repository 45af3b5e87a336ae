/*
 * Builds a new classic fullscreen space on each call, around an XMediatorFullscreenAdapter on the
 * target's current activity, and passes tracking and the debug flag through.
 */
package com.drabenex.xads.xmediator.fullscreen

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.AdType
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.AdAdapter
import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.FullscreenAdSpace

/**
 * XMediator interstitials and rewarded ads, loaded through the mediation SDK on the target's
 * activity.
 */
class XMediatorFullscreenAdAdapterFactory(
    private val trackingService: TrackingService,
    override var isDebug: Boolean
) : AdAdapterFactory {

    /**
     * The adapter's second argument is true only when the configured type is VIDEO_REWARD. A
     * target that is not a fullscreen one fails the cast.
     */
    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): AdAdapter = FullscreenAdSpace(
        XMediatorFullscreenAdapter((targetConfig as FullscreenAdTargetConfig).currentActivity, AdType.VIDEO_REWARD.isType(adConfig.type)),
        targetConfig, adConfig, Tracker(trackingService), isDebug
    )
}
