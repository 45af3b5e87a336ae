package com.drabenex.builder

import com.drabenex.ads.manager.domain.AdManagerConfiguration

typealias AdManagerConfigurationsDefault = com.drabenex.ads.manager.AdManagerConfigurationsDefault

/**
 * No ad spaces and no capping rules: without the server's configuration nothing shows.
 */
class EmptyAdManagerConfigurationsDefault : AdManagerConfigurationsDefault {
    override fun get(isTablet: Boolean) = AdManagerConfiguration(0, emptyList(), emptyList())
}
