/*
 * Loads one fullscreen adapter in a coroutine on the main thread through XMediatorSdk.loadAd and
 * keeps it until the next successful load or destroy. It shows the ad with a private listener that
 * forwards every show event to the app's Listener. The rewarded flag decides which adapter the
 * wrapper creates and, at show time, whether a reward hook can apply.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * An interstitial, or a rewarded ad when [rewarded], of one placement.
 */
class FullscreenAd(activity: Activity, private val placementId: String, private val rewarded: Boolean) {

    interface Listener {
        fun onLoaded(ad: FullscreenAd)
        fun onFailedToLoad(ad: FullscreenAd, error: String)
        fun onShowed(ad: FullscreenAd)
        fun onImpression(ad: FullscreenAd)
        fun onClicked(ad: FullscreenAd)
        fun onFailedToShow(ad: FullscreenAd, error: String)
        fun onDismissed(ad: FullscreenAd)
        fun onEarnedReward(ad: FullscreenAd)
    }

    private val application = activity.application
    private val activityWeakReference = WeakReference(activity)
    private val scope = MainScope()
    private var adapter: InterstitialAdapter? = null

    var listener: Listener? = null

    fun load() {
        scope.launch {
            val loaded = try {
                XMediatorSdk.loadAd(placementId, application, activityWeakReference, null) { wrapper, params ->
                    if (rewarded) {
                        wrapper.createRewardedAdapter(params, application, activityWeakReference)
                    } else {
                        wrapper.createInterstitialAdapter(params, application, activityWeakReference)
                    }
                } as InterstitialAdapter
            } catch (e: Exception) {
                // Covers SDK-not-initialized, network errors and a wrong adapter type alike; for
                // example, before init the text is "XMediator is not initialized".
                listener?.onFailedToLoad(this@FullscreenAd, e.message ?: e.toString())
                return@launch
            }
            // The older adapter is destroyed only after a new one has loaded, so a failed reload
            // keeps the previous ad ready.
            adapter?.destroy()
            adapter = loaded
            listener?.onLoaded(this@FullscreenAd)
        }
    }

    fun isReady(): Boolean = adapter?.isReady() == true

    fun show(activity: Activity) {
        // A show that is not ready is reported synchronously, before show returns, without
        // touching the adapter.
        val ready = adapter?.takeIf { it.isReady() }
        if (ready == null) {
            listener?.onFailedToShow(this, "Not ready")
            return
        }
        (ready as? RewardedAdapter)?.rewardListener = RewardListener { listener?.onEarnedReward(this) }
        ready.show(activity, showListener)
    }

    fun destroy() {
        listener = null
        scope.cancel()
        adapter?.destroy()
        adapter = null
    }

    private val showListener = object : AdapterShowListener {
        override fun onShowed() { listener?.onShowed(this@FullscreenAd) }
        override fun onNetworkImpression() { listener?.onImpression(this@FullscreenAd) }
        override fun onClicked() { listener?.onClicked(this@FullscreenAd) }
        override fun onDismissed() { listener?.onDismissed(this@FullscreenAd) }
        // The error text is the data class's toString, for example ShowFailed(errorCode=3,
        // message=null).
        override fun onFailedToShow(error: AdapterShowError) { listener?.onFailedToShow(this@FullscreenAd, error.toString()) }
    }
}
