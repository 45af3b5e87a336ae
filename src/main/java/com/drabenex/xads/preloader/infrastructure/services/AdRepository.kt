/*
 * Stores mediated ads and answers, for each ad type, which ad is next, whether one is ready and
 * how many are held, with an optional delegate.
 */
package com.drabenex.xads.preloader.infrastructure.services

import com.drabenex.xads.preloader.domain.model.AdType
import com.drabenex.xads.preloader.domain.services.Ad

interface AdRepository {
    var delegate: AdRepositoryDelegate?

    fun saveMediatedAd(ad: Ad)
    fun getMediatedAd(type: AdType): Ad?
    fun isAdReady(type: AdType): Boolean
    fun availableAdsCount(type: AdType): Int
}
