package com.drabenex.ads.core.config

import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapterFactory

/**
 * How a server's adapter factories are wrapped before its space factories use them, e.g. in a
 * CachedAdAdapterFactory. By default they are used as they are.
 */
interface ServerSupportConfigurator {

    fun applyEmbeddedConfiguration(factory: EmbeddedAdAdapterFactory): EmbeddedAdAdapterFactory = factory

    fun applyFullscreenConfiguration(factory: AdAdapterFactory): AdAdapterFactory = factory
}
