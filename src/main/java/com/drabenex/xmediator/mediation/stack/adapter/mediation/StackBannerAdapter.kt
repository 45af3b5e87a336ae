/*
 * Wraps a BidMachine banner for the mediation core. load creates a BannerView on the application
 * context, publishes it as view, and starts loading the stored request. SDK callbacks then flow
 * through one listener object into loadListener and showListener. destroy releases the request and
 * the banner and clears view, so load must come before any display and destroy ends the adapter's
 * use.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.content.Context
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.stack

import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerView
import io.bidmachine.utils.BMError

class StackBannerAdapter(private val bannerRequest: BannerRequest, private val applicationContext: Context) : BannerAdapter {

    private var bannerView: BannerView? = null

    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Impressions come from the SDK impression callback below, which calls onNetworkImpression;
     * banners never send a separate onShowed.
     */
    override var networkImpressionAware: Boolean = true

    override fun load() {
        bannerView = BannerView(applicationContext)
        view = bannerView

        bannerView?.setListener(listener)
        bannerView?.load(bannerRequest)
    }

    override fun destroy() {
        bannerRequest.destroy()
        bannerView?.destroy()

        view = null
    }

    /**
     * Built at construction, so it already exists when load attaches it; a successful load reports
     * the creative id from the request's auction result, which may be null.
     */
    private val listener = object : BannerListener {
        override fun onAdLoaded(bannerView: BannerView) {
            loadListener?.onLoaded(bannerRequest.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(bannerView: BannerView, bmError: BMError) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(bmError.code, bmError.message))
        }

        override fun onAdImpression(bannerView: BannerView) {
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(bannerView: BannerView) {
            showListener?.onClicked()
        }

        // Expiry is only logged; neither listener is told.
        override fun onAdExpired(bannerView: BannerView) {
            XMediatorLogger.warning(Category.stack) { "onAdExpired: ${bannerRequest.auctionResult?.creativeFormat}-${bannerRequest.auctionResult?.id}" }
        }
    }
}
