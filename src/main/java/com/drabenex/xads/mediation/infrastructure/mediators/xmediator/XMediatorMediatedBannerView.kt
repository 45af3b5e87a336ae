/*
 * Adapts an XMediator banner to the mediated banner interface. The banner is created at
 * construction with the standard size and this object as its listener, and each SDK callback is
 * forwarded to the banner event listener with the mediator and ad unit properties, a failure also
 * carrying the error text. Resume and pause do nothing; destroy releases the banner.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.xmediator

import android.app.Activity
import android.view.View
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView
import com.drabenex.xmediator.core.api.Banner

internal class XMediatorMediatedBannerView(
    activity: Activity,
    adUnit: String,
    private val bannerEventListener: BannerEventListener
) : MediatedBannerView, Banner.Listener {
    /**
     * Built once, so every event of this banner shares the same map.
     */
    private val properties = XMediatorMediator.properties(adUnit)
    private val banner = Banner(activity, adUnit, Banner.Size.BANNER).also { it.listener = this }

    override fun load() {
        bannerEventListener.onBannerRequested(properties)
        banner.load()
    }

    override fun onResume() = Unit

    override fun onPause() = Unit

    override fun onDestroy() = banner.destroy()

    override fun getView(): View = banner.view

    override fun onLoaded(banner: Banner) = bannerEventListener.onBannerLoaded(properties)

    override fun onFailedToLoad(banner: Banner, error: String) =
        bannerEventListener.onBannerFailed(properties + (CustomTrackingProperties.ERROR to error))

    override fun onImpression(banner: Banner) = bannerEventListener.onBannerImpression(properties)

    override fun onClicked(banner: Banner) = bannerEventListener.onBannerClicked(properties)
}
