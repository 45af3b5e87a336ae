/*
 * AdMob banner: fixes its view at the standard banner size and builds a new request for each load,
 * adding the test device in debug.
 */
package com.drabenex.ads.google.admob.embedded

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.google.admob.AdRequestExtensions
import com.drabenex.ads.google.utils.GoogleBannerAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

internal class AdmobBannerAdapter(
    private val adView: AdView,
    adConfig: AdSpaceConfiguration,
    private val isDebug: Boolean
) : GoogleBannerAdapter(adView, adConfig) {

    init {
        // Set in init, so the size is fixed before any load call can happen.
        adView.setAdSize(AdSize.BANNER)
    }

    /**
     * isDebug was captured at construction, so every load of this adapter uses the same mode.
     */
    override fun load() = adView.loadAd(AdRequestExtensions.addTestDevice(AdRequest.Builder(), adView.context, isDebug).build())
}
