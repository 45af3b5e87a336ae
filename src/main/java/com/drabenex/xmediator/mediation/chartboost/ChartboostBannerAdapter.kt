/*
 * Wraps a Chartboost banner view for the mediation banner slot. load builds the view in the held
 * activity from the location, size and mediation info. One private listener forwards the network's
 * load, impression and click events to whichever load and show listeners are set at that moment.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import android.view.View
import com.chartboost.sdk.BannerListener
import com.chartboost.sdk.BannerView
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * A Chartboost banner of one location, made in the activity; it fails with MISSING_ACTIVITY once
 * the activity is gone.
 */
internal class ChartboostBannerAdapter(
    private val loadParams: ChartboostLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val bannerSize: BannerSize
) : BannerAdapter {

    /**
     * Set by load and cleared by destroy; view points to the same object.
     */
    private var bannerView: BannerView? = null

    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * True because impressions come from the network's onAdImpression callback.
     */
    override var networkImpressionAware: Boolean = true

    override fun load() {
        val activity = activityWeakReference.get()
        // Without an activity no view is made, and the failure is reported synchronously.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(description = "MISSING_ACTIVITY"))
            return
        }
        bannerView = BannerView(activity, loadParams.adLocation, bannerSize.width, bannerSize.height, loadParams.mediation).apply {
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

    /**
     * Initialized during construction, before load can run, so the view is always given a non-null
     * listener.
     */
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
