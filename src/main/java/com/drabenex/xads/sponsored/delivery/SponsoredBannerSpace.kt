package com.drabenex.xads.sponsored.delivery

import androidx.core.view.children
import com.drabenex.ads.core.config.domain.AdType
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.xads.sponsored.di.SponsoredDI
import com.drabenex.xads.sponsored.domain.model.TrackingEvent

/**
 * An embedded space served by the sponsored banner: preload loads the space's banner view into the
 * target's container, and the space is available once the banner has loaded.
 */
class SponsoredBannerSpace(
    name: String,
    private val targetConfig: EmbeddedAdTargetConfig
) : XAdsAdSpace(name, AdType.BANNER) {

    private var status = AdStatus.UNAVAILABLE
    private var pendingShow = false

    init {
        SponsoredDI.provideTrackEventAction(name).addObserver(this)
    }

    override fun notify(event: TrackingEvent) {
        when (event) {
            is TrackingEvent.Load -> status = AdStatus.AVAILABLE
            is TrackingEvent.FailedToLoad -> status = AdStatus.UNAVAILABLE
            else -> {}
        }
        super.notify(event)
        if (event is TrackingEvent.Load && pendingShow) {
            pendingShow = false
            notify(AdSpaceEventType.SHOW)
        }
    }

    override fun status(): AdStatus = status

    override fun preload() = SponsoredDI.provideLoadBannerViewAction()
        .execute(name, targetConfig.targetViewGroup, targetConfig.customTrackingProperties.get())

    /**
     * A loaded banner is already showing in the container; one that is not is loaded there now and
     * shows once loaded.
     */
    override fun show() {
        notify(AdSpaceEventType.INTENTION_SHOW)
        if (status == AdStatus.AVAILABLE) notify(AdSpaceEventType.SHOW) else {
            pendingShow = true
            preload()
        }
    }

    /**
     * Takes the banner out of the container; the next show loads it back in.
     */
    override fun dispose() {
        with(targetConfig.targetViewGroup) {
            children.filterIsInstance<BannerView>().toList().forEach(::removeView)
        }
        status = AdStatus.UNAVAILABLE
    }
}
