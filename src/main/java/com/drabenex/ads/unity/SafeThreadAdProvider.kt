package com.drabenex.ads.unity

import com.drabenex.ads.core.space.AdProvider
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig

/**
 * Hands out the spaces wrapped in AdSpaceSafe, so Unity may call them from its own thread.
 */
internal class SafeThreadAdProvider(private val adProvider: AdProvider) : AdProvider {
    override fun embedded(targetConfig: EmbeddedAdTargetConfig, name: String) =
        AdSpaceSafe(adProvider.embedded(targetConfig, name))

    override fun fullscreen(targetConfig: FullscreenAdTargetConfig, name: String) =
        AdSpaceSafe(adProvider.fullscreen(targetConfig, name))
}
