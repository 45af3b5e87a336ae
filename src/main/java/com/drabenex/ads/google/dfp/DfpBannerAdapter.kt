/*
 * Ad Manager banner. The view size follows the target's size. Each load runs the prebid request in
 * a main-thread coroutine and then loads the view. dispose cancels that coroutine before the base
 * teardown.
 */
package com.drabenex.ads.google.dfp

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.EmbeddedTargetViewSize
import com.drabenex.ads.google.utils.GoogleBannerAdapter
import com.drabenex.ads.prebid.PrebidService
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The Ad Manager banner: each load asks the prebidders first and tells their stats as a PREBID
 * event; its LOADED event carries the bids' CPMs.
 */
internal class DfpBannerAdapter(
    private val adView: AdManagerAdView,
    adConfig: AdSpaceConfiguration,
    customSegmentProperties: CustomSegmentProperties,
    private val isDebug: Boolean,
    targetViewSize: EmbeddedTargetViewSize,
    prebidService: PrebidService
) : GoogleBannerAdapter(adView, adConfig) {

    /**
     * One DfpPrebid per banner, so its cpmProperties hold the bids of this banner's latest prebid.
     */
    private val prebid = DfpPrebid(prebidService, adConfig, customSegmentProperties)
    /**
     * Holds the latest load's coroutine, which dispose cancels.
     */
    private var job: Job? = null

    /**
     * Empty until the first prebid of this banner finishes.
     */
    override val loadedProperties get() = prebid.cpmProperties

    init {
        // A mobile leaderboard is 320x50.
        adView.setAdSizes(
            when (targetViewSize) {
                // A when expression over the enum must be exhaustive, so a new size fails to
                // compile until mapped.
                EmbeddedTargetViewSize.MOBILE_LEADERBOARD -> AdSize.BANNER
            }
        )
    }

    override fun load() {
        // MainScope runs on the main thread, where loadAd is called once the suspending prebid
        // returns.
        job = MainScope().launch {
            // The PREBID event is sent while the request is built, so it precedes LOADED or
            // FAILED_LOAD.
            adView.loadAd(prebid.adManagerRequest(isDebug) { notify(AdSpaceEventType.PREBID, it) })
        }
    }

    override fun dispose() {
        // Cancels a load still waiting on bids before the base class disposes.
        job?.cancel()
        super.dispose()
    }
}
