/*
 * Builds a banner space only when an ad space configuration belongs to an accepted server. The
 * matches helper, shared with FullscreenAdSpaceFactory, looks up the configuration's server string
 * among the AdServer constants by name and then applies the matcher. On a match, an adapter from
 * the injected factory is wrapped in an EmbeddedAdSpace with the name and target.
 */
package com.drabenex.ads.core.space.infrastructure

import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdSpace
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.IEmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapterFactory

/**
 * Builds banner spaces for the ad spaces whose server the matcher accepts.
 */
class EmbeddedAdSpaceFactory(
    private val adapterFactory: EmbeddedAdAdapterFactory,
    private val matcher: (AdServer) -> Boolean
) : IEmbeddedAdSpaceFactory {

    /**
     * Changes only the adapter factory, so spaces already built keep their mode.
     */
    override fun setDebugMode(isDebug: Boolean) {
        adapterFactory.isDebug = isDebug
    }

    override fun create(
        name: String,
        targetConfig: EmbeddedAdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): EmbeddedAdSpace? = if (matches(adConfig, matcher)) {
        // The adapter is created only after the server matches, so no view or adapter is built for
        // other servers.
        EmbeddedAdSpace(adapterFactory.create(targetConfig, adConfig, customSegmentProperties), name, targetConfig)
    } else null
}

/**
 * A server name outside AdServer matches no factory.
 */
internal fun matches(adConfig: AdSpaceConfiguration, matcher: (AdServer) -> Boolean) =
    AdServer.values().firstOrNull { it.name == adConfig.server }?.let(matcher) ?: false
