/*
 * Wraps a Vungle BannerAd, built once per adapter from the placement id and banner size, for the
 * mediation core. load attaches the listener and starts loading. view stays null until onAdLoaded
 * copies in the SDK's view and then notifies loadListener. Impressions and clicks go to
 * showListener, and destroy releases the ad and clears view.
 */
package com.drabenex.xmediator.mediation.vungle

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.vungle.warren.BannerAd
import com.vungle.warren.BannerAdListener

/**
 * A Vungle banner of one placement; the SDK makes its view, which is handed on once loaded.
 */
internal class VungleBannerAdapter(
    loadParams: VungleLoadParams,
    bannerSize: BannerSize
) : BannerAdapter {

    private val bannerAd = BannerAd(loadParams.placementId, bannerSize.width, bannerSize.height)

    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = true

    override fun load() {
        bannerAd.setListener(listener)
        bannerAd.load()
    }

    override fun destroy() {
        bannerAd.destroy()
        view = null
    }

    private val listener = object : BannerAdListener {
        override fun onAdLoaded() {
            // View is read before onLoaded fires, so the core finds it set when told the ad is
            // loaded.
            view = bannerAd.view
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
