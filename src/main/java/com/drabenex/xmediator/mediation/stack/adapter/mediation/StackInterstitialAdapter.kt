/*
 * Adapts a BidMachine interstitial to the core InterstitialAdapter. onLoad builds an
 * InterstitialAd, attaches the shared listener and loads the stored request. The listener turns
 * SDK events into loadListener and showListener calls. isReady gates showing on the SDK's canShow,
 * and onDestroy releases both the request and the ad.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.stack

import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.utils.BMError

class StackInterstitialAdapter(private val interstitialRequest: InterstitialRequest, private val applicationContext: Context) : InterstitialAdapter() {

    private var interstitialAd: InterstitialAd? = null

    override fun onLoad() {
        interstitialAd = InterstitialAd(applicationContext)
        interstitialAd?.apply {
            setListener(listener)
            load(interstitialRequest)
        }
    }

    /**
     * Returns false while no ad exists yet, because a null result compared with true is false.
     */
    override fun isReady(): Boolean {
        return interstitialAd?.canShow() == true
    }

    /**
     * The activity argument is not passed on, since the SDK's show takes none; nothing happens if
     * onLoad never ran.
     */
    override fun onShow(activity: Activity) {
        interstitialAd?.show()
    }

    override fun onDestroy() {
        interstitialRequest.destroy()
        interstitialAd?.destroy()
    }

    private val listener = object : InterstitialListener {

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            loadListener?.onLoaded(interstitialRequest.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(interstitialAd: InterstitialAd, bmError: BMError) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(bmError.code, bmError.message))
        }

        // One SDK impression yields both onShowed and onNetworkImpression, in that order.
        override fun onAdImpression(interstitialAd: InterstitialAd) {
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(interstitialAd: InterstitialAd) {
            showListener?.onClicked()
        }

        // Expiry is logged and also reported as a show failure with the message "expired" and no
        // error code.
        override fun onAdExpired(interstitialAd: InterstitialAd) {
            XMediatorLogger.warning(Category.stack) { "onAdExpired: ${interstitialRequest.auctionResult?.creativeFormat}-${interstitialRequest.auctionResult?.id}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "expired"))
        }

        override fun onAdShowFailed(interstitialAd: InterstitialAd, bmError: BMError) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(bmError.code, bmError.message))
        }

        // Dismissal is reported whatever the finish flag says.
        override fun onAdClosed(interstitialAd: InterstitialAd, finish: Boolean) {
            showListener?.onDismissed()
        }
    }
}
