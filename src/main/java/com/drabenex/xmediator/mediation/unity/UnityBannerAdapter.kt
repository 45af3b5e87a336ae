/*
 * Wraps a Unity Ads BannerView for the mediation core. load builds the view in the activity if it
 * still exists, attaches the listener and starts loading. The listener maps the SDK's load,
 * failure, impression and click callbacks onto the core's load and show listeners. view is
 * published as soon as loading starts, before the result is known. destroy tears the view down and
 * clears both references.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.unity3d.ads.BannerListener
import com.unity3d.ads.BannerView
import java.lang.ref.WeakReference

/**
 * A Unity Ads banner of one placement, made in the activity; it fails with MISSING_ACTIVITY once
 * the activity is gone.
 */
internal class UnityBannerAdapter(
    private val bannerSize: BannerSize,
    private val loadParams: UnityLoadParams,
    private val activityWeakReference: WeakReference<Activity>
) : BannerAdapter {

    /**
     * Set by load and cleared by destroy; stays null before a load or when the activity was gone.
     */
    private var bannerView: BannerView? = null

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
        // Width and height come from the mediation BannerSize; the listener is set before load so
        // this load's callbacks reach it.
        bannerView = BannerView(activity, loadParams.placementId, bannerSize.width, bannerSize.height).apply {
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

    private val listener = object : BannerListener {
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
