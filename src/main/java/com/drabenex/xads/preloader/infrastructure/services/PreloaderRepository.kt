/*
 * Keeps an in-memory queue of ready ads per ad type. saveMediatedAd appends an ad, tells the
 * delegate when that type's queue goes from empty to non-empty, and re-sorts the queue;
 * getMediatedAd takes from its head.
 */
package com.drabenex.xads.preloader.infrastructure.services

import com.drabenex.xads.preloader.domain.model.AdType
import com.drabenex.xads.preloader.domain.services.Ad
import java.util.EnumMap

class PreloaderRepository : AdRepository {

    private val adQueue = EnumMap<AdType, MutableList<Ad>>(AdType::class.java).apply {
        this[AdType.Rewarded] = mutableListOf()
        this[AdType.Interstitial] = mutableListOf()
        this[AdType.Survey] = mutableListOf()
    }

    override fun saveMediatedAd(ad: Ad) {
        // All three types are pre-filled, so the early return only drops an ad whose type has no
        // list.
        val previouslyEmpty = adQueue[ad.configuration.adType]?.isEmpty() ?: return
        adQueue[ad.configuration.adType]?.add(ad)
        // Notifying before sorting means the delegate sees the ad just added, e.g. the first
        // rewarded ad, but not the second.
        notifyIfIsNoLongerEmpty(ad, previouslyEmpty)
        if ((adQueue[ad.configuration.adType]?.size ?: 0) > 1) {
            val comparator by lazy { PreloaderRepositorySaveMediatedAdComparator() }
            adQueue[ad.configuration.adType]?.sortWith(comparator)
        }
    }

    private fun notifyIfIsNoLongerEmpty(ad: Ad, previouslyEmpty: Boolean) {
        if (previouslyEmpty) delegate?.repositoryIsNoLongerEmpty(ad)
    }

    override fun getMediatedAd(type: AdType): Ad? =
        adQueue[type]?.removeFirstOrNull()

    override fun isAdReady(type: AdType): Boolean = adQueue[type]?.isNotEmpty() ?: false

    override fun availableAdsCount(type: AdType): Int = adQueue[type]?.size ?: 0

    override var delegate: AdRepositoryDelegate? = null
}
