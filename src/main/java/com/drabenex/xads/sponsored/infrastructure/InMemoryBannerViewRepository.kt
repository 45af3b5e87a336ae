/*
 * Holds banner views in a concurrent map for as long as the instance lives. A set on a present key
 * replaces the old view, nothing is ever removed, and a key that was never set reads as null.
 */
package com.drabenex.xads.sponsored.infrastructure

import com.drabenex.xads.sponsored.delivery.BannerView
import com.drabenex.xads.sponsored.domain.repository.BannerKey
import com.drabenex.xads.sponsored.domain.repository.BannerViewRepository
import java.util.concurrent.ConcurrentHashMap

class InMemoryBannerViewRepository : BannerViewRepository {
    private val bannerViews = ConcurrentHashMap<BannerKey, BannerView>()

    override fun contains(key: BannerKey): Boolean = bannerViews.containsKey(key)

    override fun get(key: BannerKey): BannerView? = bannerViews[key]

    override fun set(key: BannerKey, bannerView: BannerView) {
        bannerViews[key] = bannerView
    }
}
