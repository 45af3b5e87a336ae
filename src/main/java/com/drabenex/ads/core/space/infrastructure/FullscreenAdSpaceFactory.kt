/*
 * Uses the same server check as the banner factory through matches. On a match it builds a
 * fullscreen adapter and sets its tracking properties before returning it.
 */
package com.drabenex.ads.core.space.infrastructure

import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory

/**
 * Builds fullscreen spaces for the ad spaces whose server the matcher accepts; their events are
 * tracked with the target's properties and the space name.
 */
class FullscreenAdSpaceFactory(
    private val adapterFactory: AdAdapterFactory,
    private val matcher: (AdServer) -> Boolean
) {

    /**
     * The shown adapter factories read isDebug in create, so only adapters created afterwards see
     * the change.
     */
    fun setDebugMode(isDebug: Boolean) {
        adapterFactory.isDebug = isDebug
    }

    fun create(
        name: String,
        targetConfig: FullscreenAdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): AdSpace? = if (matches(adConfig, matcher)) {
        // apply returns the adapter itself, so the caller receives it with properties already set.
        adapterFactory.create(targetConfig, adConfig, customSegmentProperties).apply {
            // For a space named main, the tracked properties are the target's own ones plus SPACE
            // mapped to main.
            setCustomProperties(
                targetConfig.customTrackingProperties + CustomTrackingProperties.from(CustomTrackingProperties.SPACE to name)
            )
        }
    } else null
}
