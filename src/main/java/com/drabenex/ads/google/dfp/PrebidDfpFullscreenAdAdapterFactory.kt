/*
 * Builds fullscreen Ad Manager spaces with prebidding. The factory pairs a DfpInterstitialAdapter
 * with its own DfpPrebid inside a FullscreenAdSpace. The adapter's load runs in a main-thread
 * coroutine and keeps the loaded interstitial and its response info, and status reflects whether
 * an interstitial is held. show sets content callbacks that turn Google's callbacks into network
 * events. Dismissal clears the ad, so a new load is needed before the next show.
 */
package com.drabenex.ads.google.dfp

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.adapter.AdAdapter
import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.FullscreenAdSpace
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.NetworkAdapterEvent
import com.drabenex.ads.google.utils.GADErrorMapper
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.drabenex.ads.prebid.PrebidService
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PrebidDfpFullscreenAdAdapterFactory(
    private val prebidService: PrebidService,
    private val trackingService: TrackingService,
    override var isDebug: Boolean
) : AdAdapterFactory {

    /**
     * isDebug is read at creation; each space gets its own DfpPrebid and Tracker, so one space's
     * bids and custom properties never mix with another's.
     */
    override fun create(
        targetConfig: AdTargetConfig,
        adConfig: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): AdAdapter = FullscreenAdSpace(
        DfpInterstitialAdapter(adConfig, DfpPrebid(prebidService, adConfig, customSegmentProperties)),
        targetConfig, adConfig, Tracker(trackingService), isDebug
    )
}

/**
 * The Ad Manager interstitial: each load runs the space's requestBids, then asks the prebidders
 * and tells their stats as a PREBID event, then loads the ad with the bids on its request. Every
 * later event carries the bids' CPMs.
 */
internal class DfpInterstitialAdapter(
    private val adConfig: AdSpaceConfiguration,
    private val prebid: DfpPrebid
) : FullscreenNetworkAdapter<Unit> {

    /**
     * Non-null only between a successful load and dismissal, a failed load or clear.
     */
    private var interstitial: AdManagerInterstitialAd? = null
    /**
     * Kept past dismissal, so CLOSED and COMPLETED still carry the last response's details; reset
     * at each load.
     */
    private var responseInfo: ResponseInfo? = null
    private var job: Job? = null
    /**
     * Both callbacks are set by FullscreenAdSpace's init.
     */
    override var prebidCallback: ((AdSpaceEvent) -> Unit)? = null
    override var eventCallback: ((NetworkAdapterEvent, CustomTrackingProperties?) -> Unit)? = null

    /**
     * The adConfig parameter shadows the constructor's within this method, so the request uses the
     * passed id while getExtraTrackingProperties uses the constructor's.
     */
    override fun load(context: Context, isDebug: Boolean, adConfig: AdSpaceConfiguration, requestBids: suspend () -> Unit) {
        // Cleared so no event of this load carries the previous response's details before the new
        // one arrives.
        responseInfo = null
        // Each load starts a new coroutine and the job field then points at it.
        job = MainScope().launch {
            // The space's own bidding runs first; FullscreenAdSpace passes an empty one.
            requestBids()
            // Stats go out as a PREBID event straight through prebidCallback, not through
            // eventCallback.
            val request = prebid.adManagerRequest(isDebug) { stats ->
                prebidCallback?.invoke(AdSpaceEvent(AdSpaceEventType.PREBID, adConfig, stats))
            }
            // The interstitial loads with the passed context and ad unit id; one of the two
            // callbacks below arrives later.
            AdManagerInterstitialAd.load(context, adConfig.id, request, object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                    // Stored before LOADED is sent, so a listener that shows right away finds
                    // status AVAILABLE.
                    interstitial = ad
                    responseInfo = ad.responseInfo
                    notify(NetworkAdapterEvent.LOADED)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // The error's response info is kept for FAILED_LOAD's tracking, and any
                    // earlier ad is dropped so status becomes UNAVAILABLE.
                    responseInfo = loadAdError.responseInfo
                    interstitial = null
                    // GADErrorMapper turns the error code into a description property.
                    notify(NetworkAdapterEvent.FAILED_LOAD, CustomTrackingProperties.from(GADErrorMapper.getErrorDescriptionProperty(loadAdError.code)))
                }
            })
        }
    }

    override fun show(activity: Activity) {
        // Set before show, so SHOW and IMPRESSION from this show are not missed; with no
        // interstitial both lines do nothing.
        interstitial?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) =
                notify(NetworkAdapterEvent.FAILED_SHOW, CustomTrackingProperties.from(GADErrorMapper.getShowErrorProperty(adError)))

            override fun onAdShowedFullScreenContent() = notify(NetworkAdapterEvent.SHOW)

            override fun onAdDismissedFullScreenContent() {
                // clear runs before CLOSED, so listeners of CLOSED or COMPLETED already see
                // UNAVAILABLE.
                clear()
                notify(NetworkAdapterEvent.CLOSED)
                // Every dismissal ends as COMPLETED; this adapter never reports CANCELED.
                notify(NetworkAdapterEvent.COMPLETED)
            }

            override fun onAdImpression() = notify(NetworkAdapterEvent.IMPRESSION)
        }
        interstitial?.show(activity)
    }

    override fun status(): AdStatus = if (interstitial != null) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE

    /**
     * For IMPRESSION after a load with bids, the event carries the CPM properties plus what
     * googleCustomTrackingProperties gives for the ad unit id, IMPRESSION and the held response;
     * when that is null, only the CPMs remain.
     */
    override fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
        prebid.cpmProperties + (googleCustomTrackingProperties(adConfig.id, adSpaceEventType, responseInfo)
            ?: CustomTrackingProperties.emptyTrackingProperties)

    override fun clear() {
        // Stops a prebid or load still in progress; the content callback is cut before the ad is
        // dropped, and responseInfo is kept.
        job?.cancel()
        interstitial?.fullScreenContentCallback = null
        interstitial = null
    }
}
