package com.drabenex.xads.sponsored.delivery

import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.manager.di.AdManagerDI
import com.drabenex.ads.manager.domain.AdSpaceType
import com.drabenex.xads.preloader.domain.model.AdType as PreloadType

/**
 * The XAds space for an embedded space while the banner refactor, or the sponsored banner of its
 * name, is on; null leaves it to the classic ad servers.
 */
fun ToggleService.xAdsEmbedded(targetConfig: EmbeddedAdTargetConfig, name: String): AdSpace? =
    if (isBannerRefactorEnabled() || isSponsoredEnabled() && isSponsoredBannerEnabledFor(name))
        SponsoredBannerSpace(name, targetConfig)
    else null

/**
 * The XAds space for a fullscreen space while the sponsored interstitial of its name is on, or
 * the refactor of its configured type: rewarded, interstitial, or survey (Pollfish), served
 * preloaded. Null leaves it to the classic ad servers.
 */
fun ToggleService.xAdsFullscreen(targetConfig: FullscreenAdTargetConfig, name: String): AdSpace? {
    if (isSponsoredEnabled() && isSponsoredInterstitialEnabledFor(name)) {
        return SponsoredInterstitialSpace(name, targetConfig)
    }
    val type by lazy { AdManagerDI.getAdSpaceConfigurationsRepository().findBy(name, AdSpaceType.FULLSCREEN)?.type }
    return PreloadType.values().firstOrNull { isRefactorEnabled(it) && it.type == type }?.let { PreloadedAdSpace(name, it) }
}

private fun ToggleService.isRefactorEnabled(type: PreloadType) = when (type) {
    PreloadType.Rewarded -> isRewardedRefactorEnabled()
    PreloadType.Interstitial -> isInterstitialRefactorEnabled()
    PreloadType.Survey -> isPollfishRefactorEnabled()
}
