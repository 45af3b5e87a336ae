/*
 * The view is built once, at construction, with the standard banner size, and is what getView
 * hands to the container. The event listener, a GAMParser and the same lifecycle service go to the
 * DfpAdListener attached there; this class itself only sends the requested event.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.dfp

import android.content.Context
import android.view.View
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView
import com.drabenex.xads.mediation.domain.service.LifecycleService
import com.drabenex.xads.mediation.infrastructure.parser.GAMParser
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * An Ad Manager banner; each load starts a new request in the ad unit's lifecycle and sends the
 * prebid keys as custom targeting.
 */
internal class DfpMediatedBannerView(
    context: Context,
    private val adUnit: String,
    private val bannerEventListener: BannerEventListener,
    private val prebidKeys: Map<String, String>,
    private val lifecycleService: LifecycleService
) : MediatedBannerView {

    private val adView = AdManagerAdView(context).apply {
        adUnitId = adUnit
        setAdSizes(AdSize.BANNER)
        adListener = DfpAdListener(bannerEventListener, this, GAMParser(), lifecycleService)
    }

    override fun load() {
        // Called before the lifecycle is read below, so the requested event carries whatever
        // request stored for this ad unit.
        lifecycleService.request(adUnit)
        // With no stored lifecycle only mediator and ad unit are sent; the lifecycle map is added
        // last, so it wins on a shared key.
        bannerEventListener.onBannerRequested(
            dfpProperties(adUnit) + (lifecycleService.getLifecycle(adUnit)?.property ?: emptyMap())
        )
        val request = AdManagerAdRequest.Builder()
        // Each prebid entry becomes one targeting pair; an empty map sends a plain request.
        prebidKeys.forEach { (key, value) -> request.addCustomTargeting(key, value) }
        adView.loadAd(request.build())
    }

    override fun onResume() = adView.resume()

    override fun onPause() = adView.pause()

    override fun onDestroy() = adView.destroy()

    override fun getView(): View = adView
}
