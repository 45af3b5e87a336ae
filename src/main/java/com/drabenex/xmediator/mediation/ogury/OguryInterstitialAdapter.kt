/*
 * Connects one Ogury interstitial to the mediator's InterstitialAdapter contract. onLoad claims
 * the ad unit id in a class-wide set, builds the Ogury ad with the private listener and starts
 * loading. The listener then forwards SDK events to loadListener or showListener, whichever is
 * set. onShow and isReady call the Ogury ad directly, so onLoad must create it first. onDestroy
 * releases the claimed id and swaps in a no-op listener.
 */
package com.drabenex.xmediator.mediation.ogury

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ogury.utils.ogury
import com.ogury.core.OguryError
import com.ogury.ed.OguryInterstitialAd
import com.ogury.ed.OguryInterstitialAdListener

class OguryInterstitialAdapter(
    private val loadParams: OguryLoadParams,
    private val applicationContext: Context
) : InterstitialAdapter() {

    private lateinit var interstitial: OguryInterstitialAd
    /**
     * Set only after this instance has claimed its id, so onDestroy never removes an id that
     * another instance claimed when it rejected this one.
     */
    private var wasAdded = false

    /**
     * Test mode appends a suffix: adunitId "abc" with test true gives "abc_test". onLoad and
     * onDestroy both call this, so the id that is claimed is the id that is released.
     */
    private fun adunitId(): String = if (loadParams.test) { loadParams.adunitId + "_test" } else { loadParams.adunitId }

    override fun isReady(): Boolean = interstitial.isLoaded()

    override fun onLoad() {
        val adunitId = adunitId()
        // A second adapter for an id already in the set fails at once with ALREADY_LOADED. It
        // creates no Ogury ad and leaves wasAdded false.
        if (adunitsInUse.contains(adunitId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(description = "ALREADY_LOADED"))
            return
        }
        wasAdded = true
        adunitsInUse.add(adunitId)

        interstitial = OguryInterstitialAd(applicationContext, adunitId)
        interstitial.setListener(interstitialListener)
        interstitial.setAdImpressionListener {
            showListener?.onNetworkImpression()
        }
        interstitial.load()
    }

    override fun onShow(activity: Activity) {
        interstitial.show()
    }

    override fun onDestroy() {
        if (wasAdded) {
            adunitsInUse.remove(adunitId())
        }
        // onDestroy can run after onLoad returned early, so the lateinit field is checked before
        // it is touched.
        if (::interstitial.isInitialized) {
            interstitial.setListener(DummyOguryInterstitialAdListener())
        }
    }

    private val interstitialListener = object : OguryInterstitialAdListener {
        override fun onAdLoaded() {
            loadListener?.onLoaded()
        }

        // Load failures take precedence: while loadListener is non-null the error goes to it. Only
        // otherwise is the error reported as a show failure, and with neither listener set it is
        // only logged.
        override fun onAdError(error: OguryError) {
            XMediatorLogger.warning(Category.ogury) { "Ogury interstitial onAdError: ${error.errorCode}" }

            when {
                loadListener != null -> loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode))
                showListener != null -> showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode))
                else -> Unit
            }
        }

        override fun onAdDisplayed() {
            showListener?.onShowed()
        }

        override fun onAdClosed() {
            showListener?.onDismissed()
        }

        override fun onAdClicked() {
            showListener?.onClicked()
        }
    }

    companion object {
        // Ad unit ids that currently have a live ad instance, used to reject duplicate loads
        internal val adunitsInUse = HashSet<String>()
    }
}
