/*
 * Wraps a HyprMX banner view for the mediation core. load builds the view in the activity if it
 * still exists, attaches the listener and starts loading. The listener turns the SDK's load,
 * impression and click callbacks into calls on the core's load and show listeners. view is set as
 * soon as loading starts, not when it ends. destroy tears the view down and clears both
 * references, so a later load starts from scratch.
 */
package com.drabenex.xmediator.mediation.hyprmx

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.hyprmx.android.sdk.banner.HyprMXBannerListener
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import java.lang.ref.WeakReference

/**
 * A HyprMX banner of one placement, made in the activity; it fails with MISSING_ACTIVITY once the
 * activity is gone.
 */
internal class HyprMXBannerAdapter(
    private val loadParams: HyprMXLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val bannerSize: BannerSize
) : BannerAdapter {

    /**
     * Set by load and cleared by destroy; stays null before a load or when the activity was gone.
     */
    private var bannerView: HyprMXBannerView? = null

    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = true

    override fun load() {
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(description = "MISSING_ACTIVITY"))
            return
        }
        // Width and height come from the mediation BannerSize; the listener is attached before
        // load so callbacks from this load reach it.
        bannerView = HyprMXBannerView(activity, loadParams.placementId, bannerSize.width, bannerSize.height).apply {
            setListener(listener)
            load()
        }
        view = bannerView
    }

    override fun destroy() {
        bannerView?.destroy()
        bannerView = null
        view = null
    }

    private val listener = object : HyprMXBannerListener {
        override fun onAdLoaded() {
            loadListener?.onLoaded()
        }

        override fun onAdFailedToLoad(error: String) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorMessage = error))
        }

        override fun onAdImpression() {
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked() {
            showListener?.onClicked()
        }
    }
}
