/*
 * Passes Google Mobile Ads callbacks for an AdManagerAdView on to a BannerEventListener. Each
 * event builds a property map from the view's ad unit id, the GAMParser result for the
 * ResponseInfo and the unit's current lifecycle property. These maps are joined in that order, so
 * later maps override earlier keys. Load and impression events also add running counters. Any
 * event without ResponseInfo is dropped without notifying the listener.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.dfp

import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.service.LifecycleService
import com.drabenex.xads.mediation.infrastructure.parser.GAMParser
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerAdView

@Suppress("TooManyFunctions")
internal class DfpAdListener(
    private val bannerEventListener: BannerEventListener,
    private val dfpView: AdManagerAdView,
    private val gamParser: GAMParser,
    private val lifecycleService: LifecycleService,
) : AdListener() {

    var impressionNumber: Int = 0
    var loadNumber: Int = 0

    override fun onAdLoaded() {
        dfpView.responseInfo?.let {
            bannerEventListener.onBannerLoaded(getLoadProperties(it))
        }
    }

    private fun getLoadProperties(responseInfo: ResponseInfo): Map<String, Any> {
        // Pre-increment makes the first reported load carry load_number 1, the second 2.
        return getProperties(responseInfo) + ("load_number" to ++loadNumber)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        // Failures take ResponseInfo from the error rather than from the view.
        loadAdError.responseInfo?.let {
            bannerEventListener.onBannerFailed(getProperties(it))
        }
    }

    override fun onAdOpened() {
        dfpView.responseInfo?.let {
            bannerEventListener.onBannerClicked(getProperties(it))
        }
    }

    override fun onAdImpression() {
        dfpView.responseInfo?.let {
            bannerEventListener.onBannerImpression(getImpressionProperties(it))
        }
    }

    private fun getImpressionProperties(responseInfo: ResponseInfo): Map<String, Any> {
        // Like loads, impressions count from 1 per listener instance.
        return getProperties(responseInfo) + ("impression_number" to ++impressionNumber)
    }

    private fun getProperties(responseInfo: ResponseInfo): Map<String, Any> {
        val adUnitId = dfpView.adUnitId
        return dfpProperties(adUnitId) + gamParser.parse(responseInfo, adUnitId) + lifecycleProperty()
    }

    /**
     * Adds no lifecycle key when the ad unit has never been requested through LifecycleService.
     */
    private fun lifecycleProperty(): Map<String, Any> = lifecycleService.getLifecycle(dfpView.adUnitId)?.property ?: emptyMap()
}
