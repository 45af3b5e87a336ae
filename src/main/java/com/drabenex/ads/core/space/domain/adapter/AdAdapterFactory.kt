/*
 * Contract for building a network's fullscreen adapter for one ad space and its target.
 */
package com.drabenex.ads.core.space.domain.adapter

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties

interface AdAdapterFactory {
    /**
     * The shown implementations read this inside create, so a change affects only adapters built
     * afterwards.
     */
    var isDebug: Boolean

    fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): AdAdapter
}
