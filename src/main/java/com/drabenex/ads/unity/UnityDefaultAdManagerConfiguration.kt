package com.drabenex.ads.unity

import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.builder.AdManagerConfigurationsDefault

/**
 * The spaces that Unity provided, without capping rules. The list is kept, not copied, so spaces
 * provided later are in it too.
 */
internal class UnityDefaultAdManagerConfiguration(
    private val adSpaceConfigurations: List<AdSpaceConfiguration>
) : AdManagerConfigurationsDefault {
    override fun get(isTablet: Boolean) = AdManagerConfiguration(0, adSpaceConfigurations, emptyList())
}
