/*
 * Loads and shows a Google interstitial ad and turns the SDK's load and full-screen callbacks into
 * NetworkAdapterEvent notifications. load drops the previous response info and requests a new ad.
 * On success it stores the ad and its response info; on failure it stores the error's response
 * info and clears the ad. show attaches a content callback before displaying the ad, and dismissal
 * clears it. The stored ad decides status(), and the stored response info feeds the extra tracking
 * properties.
 */
package com.drabenex.ads.google.admob.fullscreen

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.NetworkAdapterEvent
import com.drabenex.ads.google.admob.AdRequestExtensions
import com.drabenex.ads.google.utils.GADErrorMapper
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class AdmobInterstitialAdapter(private val adConfig: AdSpaceConfiguration) :
    FullscreenNetworkAdapter<Unit> {

    /**
     * Non-null from a successful load until a failed load, a dismissal or clear(); status()
     * reports AVAILABLE only while it is set.
     */
    private var interstitial: InterstitialAd? = null
    /**
     * clear() does not reset this, so tracking after dismissal still describes the last response;
     * only the next load resets it.
     */
    private var responseInfo: ResponseInfo? = null
    override var prebidCallback: ((AdSpaceEvent) -> Unit)? = null
    override var eventCallback: ((NetworkAdapterEvent, CustomTrackingProperties?) -> Unit)? =
        null

    override fun load(
        context: Context,
        isDebug: Boolean,
        adConfig: AdSpaceConfiguration,
        requestBids: (suspend () -> Unit)
    ) {
        // Cleared first so tracking during this load never reports the previous ad's response.
        clearResponseInfo()
        InterstitialAd.load(
            context,
            adConfig.id,
            getAdRequest(context, isDebug),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitial = interstitialAd
                    saveResponseInfo(interstitial?.responseInfo)
                    notify(NetworkAdapterEvent.LOADED)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Saves whatever response info the error carries, null included, before
                    // clearing any earlier ad.
                    loadAdError.responseInfo.let { saveResponseInfo(it) }
                    clear()
                    notify(NetworkAdapterEvent.FAILED_LOAD, loadErrorProperty(loadAdError.code))
                }
            }
        )
    }

    override fun show(activity: Activity) {
        // Attached at show time; if no ad is loaded, both this assignment and the show call are
        // skipped and no event is sent.
        interstitial?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                notify(NetworkAdapterEvent.FAILED_SHOW, showErrorProperty(adError))
            }

            override fun onAdShowedFullScreenContent() {
                notify(NetworkAdapterEvent.SHOW)
            }

            override fun onAdDismissedFullScreenContent() {
                // Clearing before notifying means status() already returns UNAVAILABLE when CLOSED
                // and then COMPLETED are delivered.
                clear()
                notify(NetworkAdapterEvent.CLOSED)
                notify(NetworkAdapterEvent.COMPLETED)
            }

            override fun onAdImpression() {
                notify(NetworkAdapterEvent.IMPRESSION)
            }
        }
        interstitial?.show(activity)
    }

    override fun status(): AdStatus = if (interstitial != null) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE

    private fun showErrorProperty(adError: AdError?): CustomTrackingProperties? =
        adError?.let { CustomTrackingProperties.from(GADErrorMapper.getShowErrorProperty(it)) }

    /**
     * Uses the id from the constructor's configuration, not from the configuration passed to load.
     */
    override fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties? =
        googleCustomTrackingProperties(adConfig.id, adSpaceEventType, responseInfo)

    private fun getAdRequest(context: Context, isDebug: Boolean) =
        AdRequestExtensions.addTestDevice(AdRequest.Builder(), context, isDebug).build()

    override fun clear() {
        // Detaches the callback before dropping the reference, so the discarded ad can no longer
        // route events into this adapter.
        interstitial?.fullScreenContentCallback = null
        interstitial = null
    }

    private fun saveResponseInfo(responseInfo: ResponseInfo?) {
        this.responseInfo = responseInfo
    }

    private fun clearResponseInfo() {
        this.responseInfo = null
    }

    /**
     * Maps the numeric load error code to a description property and wraps it for the FAILED_LOAD
     * event.
     */
    private fun loadErrorProperty(errorCode: Int): CustomTrackingProperties? {
        val errorDescriptionProperty = GADErrorMapper.getErrorDescriptionProperty(errorCode)
        return CustomTrackingProperties.from(errorDescriptionProperty)
    }
}
