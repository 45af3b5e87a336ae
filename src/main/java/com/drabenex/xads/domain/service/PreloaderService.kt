/*
 * Takes the ad-manager configuration, then preloads its ads.
 */
package com.drabenex.xads.domain.service

import com.drabenex.ads.manager.domain.AdManagerConfiguration

interface PreloaderService {
    fun init(config: AdManagerConfiguration)
    fun preloadAds()
}
