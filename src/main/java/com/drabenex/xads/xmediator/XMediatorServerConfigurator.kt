package com.drabenex.xads.xmediator

import com.drabenex.ads.core.config.ServerSupportConfigurator

/**
 * The XMediator server's configuration: the default one, as the given block sets it up.
 */
class XMediatorServerConfigurator(configurator: ServerSupportConfigurator.() -> Unit) : ServerSupportConfigurator {
    init {
        configurator()
    }
}
