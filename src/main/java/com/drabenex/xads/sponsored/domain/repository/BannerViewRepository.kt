/*
 * Keeps banner views by key, so a space whose configuration has not changed can find its earlier
 * view.
 */
package com.drabenex.xads.sponsored.domain.repository

import com.drabenex.xads.sponsored.delivery.BannerView

interface BannerViewRepository {
    fun contains(key: BannerKey): Boolean
    fun get(key: BannerKey): BannerView?
    fun set(key: BannerKey, bannerView: BannerView)
}
