package com.drabenex.xads.sponsored.delivery

import com.drabenex.ads.core.config.domain.AdType
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.xads.di.XAdsDIV2
import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener
import com.drabenex.xads.preloader.domain.services.PreloadResult
import com.drabenex.xads.sponsored.domain.model.TrackingEvent
import com.drabenex.xads.preloader.domain.model.AdType as PreloadType

/**
 * A fullscreen space served by the ads that XAds keeps preloaded of its type: it is available while
 * the preloader holds one, and a show takes it. The preloader loads by itself, so preload only
 * tells whether an ad is there.
 */
class PreloadedAdSpace(
    name: String,
    private val type: PreloadType
) : XAdsAdSpace(name, AdType.create(type.type)), FullscreenShowEventListener {

    private val preloaderService get() = XAdsDIV2.providePreloaderService()

    override fun status(): AdStatus =
        if (preloaderService?.isAdReady(type) == true) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE

    override fun preload() =
        notify(if (status() == AdStatus.AVAILABLE) AdSpaceEventType.LOADED else AdSpaceEventType.FAILED_LOAD)

    /**
     * Before XAds has started, nothing was requested.
     */
    override fun show() {
        notify(AdSpaceEventType.INTENTION_SHOW)
        when (val result = preloaderService?.preloadService?.getPreloadAd(type) ?: PreloadResult.NotRequested) {
            is PreloadResult.Ready -> result.ad.show(this)
            PreloadResult.NotRequested -> notify(TrackingEvent.NotRequested())
            PreloadResult.NotAvailable -> notify(TrackingEvent.NotAvailable())
            else -> notify(TrackingEvent.NotReady())
        }
    }

    /**
     * The ads belong to the preloader, so the space has nothing of its own to let go of.
     */
    override fun dispose() {}

    override fun onShow(properties: Map<String, Any>) = notify(TrackingEvent.Show(properties))

    override fun onClicked(properties: Map<String, Any>) = notify(TrackingEvent.Click(properties))

    override fun onImpression(properties: Map<String, Any>) = notify(TrackingEvent.Impression(properties))

    override fun onFailedToShow(properties: Map<String, Any>) = notify(TrackingEvent.FailedToShow(properties))

    override fun onClose(properties: Map<String, Any>) = notify(TrackingEvent.Close(properties))

    override fun onCancel(properties: Map<String, Any>) = notify(TrackingEvent.Cancel(properties))
}
