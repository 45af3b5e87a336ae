/*
 * Registers the test ad server with the core configuration by supplying one embedded and one
 * fullscreen ad-space factory. The configurator lambda is applied once, at construction, to a
 * fresh DefaultTestServerConfigurator. Each create call then passes a new test adapter factory
 * through it before wrapping it.
 */
package com.drabenex.ads.testserver

import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.space.domain.IEmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.EmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory

internal class TestServerSupport(private val trackingService: TrackingService,
                                 configurator: DefaultTestServerConfigurator.() -> Unit = {},
) : ServerSupport {

    private val configuration = DefaultTestServerConfigurator().apply(configurator)

    override val adServer = AdServer.test

    override fun createEmbeddedAdSpacesFactories(): List<IEmbeddedAdSpaceFactory> {
        return listOf(TestEmbeddedAdAdapterFactory(trackingService))
            .map(configuration::applyEmbeddedConfiguration)
            .map { network -> EmbeddedAdSpaceFactory(network, AdServer.test::equals) }
    }

    override fun createFullscreenAdSpaceFactories(): List<FullscreenAdSpaceFactory> {
        // Built the same way as the embedded list, but using the fullscreen configuration step.
        return listOf(TestFullscreenAdAdapterFactory(trackingService))
            .map(configuration::applyFullscreenConfiguration)
            .map { network -> FullscreenAdSpaceFactory(network, AdServer.test::equals) }
    }
}
