/*
 * Contract for turning an ad space configuration into a banner space, plus a switch for debug
 * mode.
 */
package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration

interface IEmbeddedAdSpaceFactory {

    /**
     * EmbeddedAdSpaceFactory passes this on to its adapter factory's isDebug, which that factory
     * reads at each create.
     */
    fun setDebugMode(isDebug: Boolean)

    /**
     * Null when adConfig's server is not this factory's.
     */
    fun create(
        name: String,
        targetConfig: EmbeddedAdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): EmbeddedAdSpace?
}
