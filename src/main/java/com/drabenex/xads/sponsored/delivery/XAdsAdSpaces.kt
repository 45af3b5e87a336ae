package com.drabenex.xads.sponsored.delivery

import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig

/**
 * The XAds space for an embedded space while the banner refactor, or the sponsored banner of its
 * name, is on; null leaves it to the classic ad servers.
 */
fun ToggleService.xAdsEmbedded(targetConfig: EmbeddedAdTargetConfig, name: String): AdSpace? =
    if (isBannerRefactorEnabled() || isSponsoredEnabled() && isSponsoredBannerEnabledFor(name))
        SponsoredBannerSpace(name, targetConfig)
    else null

/**
 * The XAds space for a fullscreen space while the sponsored interstitial of its name is on; null
 * leaves it to the classic ad servers.
 */
fun ToggleService.xAdsFullscreen(targetConfig: FullscreenAdTargetConfig, name: String): AdSpace? =
    if (isSponsoredEnabled() && isSponsoredInterstitialEnabledFor(name))
        SponsoredInterstitialSpace(name, targetConfig)
    else null
