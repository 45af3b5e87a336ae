package com.drabenex.xads.xmediator

import com.drabenex.ads.core.config.domain.AdServer

/**
 * Matches the banner spaces of one server.
 */
class SingleNetworkEmbeddedAdSpaceConfigurator(private val adServer: AdServer) : (AdServer) -> Boolean {
    override fun invoke(server: AdServer) = server == adServer
}

/**
 * Matches the fullscreen spaces of one server.
 */
class SingleNetworkFullscreenAdSpaceConfigurator(private val adServer: AdServer) : (AdServer) -> Boolean {
    override fun invoke(server: AdServer) = server == adServer
}
