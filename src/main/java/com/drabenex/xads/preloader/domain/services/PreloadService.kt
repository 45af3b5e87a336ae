/*
 * Starts preloading from a configuration and answers, for each ad type, what the preloader holds.
 */
package com.drabenex.xads.preloader.domain.services

import com.drabenex.xads.preloader.domain.model.AdType
import com.drabenex.xads.preloader.domain.model.PreloadConfigurations

interface PreloadService {
    fun preloadAds(configurations: PreloadConfigurations)
    fun getPreloadAd(type: AdType): PreloadResult
}
