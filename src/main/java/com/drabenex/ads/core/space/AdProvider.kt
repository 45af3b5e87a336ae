package com.drabenex.ads.core.space

import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig

/**
 * Hands out the ad spaces by the names the ad-manager configuration gives them.
 */
interface AdProvider {
    fun embedded(targetConfig: EmbeddedAdTargetConfig, name: String): AdSpace
    fun fullscreen(targetConfig: FullscreenAdTargetConfig, name: String): AdSpace
}
