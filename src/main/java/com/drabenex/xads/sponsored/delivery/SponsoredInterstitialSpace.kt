package com.drabenex.xads.sponsored.delivery

import android.os.Handler
import android.os.Looper
import com.drabenex.ads.core.config.domain.AdType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.xads.sponsored.di.SponsoredDI
import com.drabenex.xads.sponsored.domain.action.LoadFullscreenListener
import com.drabenex.xads.sponsored.domain.action.ShowFullscreenListener
import com.drabenex.xads.sponsored.domain.model.TrackingEvent

/**
 * A fullscreen space served by the sponsored interstitial: it loads, answers readiness and shows
 * through the sponsored actions, on the target's activity and lifecycle.
 */
class SponsoredInterstitialSpace(
    name: String,
    private val targetConfig: FullscreenAdTargetConfig
) : XAdsAdSpace(name, AdType.INTERSTITIAL), LoadFullscreenListener, ShowFullscreenListener {

    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        SponsoredDI.provideTrackEventAction(name).addObserver(this)
    }

    // The view model tells an event before it takes the state that the event reports (a loaded ad
    // can be shown once its load callback has returned), so the observers hear each event, in
    // order, after that callback: an observer may show the ad when it hears LOADED.
    override fun notify(event: TrackingEvent) {
        mainHandler.post { super.notify(event) }
    }

    override fun status(): AdStatus =
        if (SponsoredDI.provideIsInterstitialReadyAction().execute(name)) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE

    override fun preload() = SponsoredDI.provideLoadInterstitialAction()
        .execute(name, targetConfig.currentActivity, this, targetConfig.customTrackingProperties.get())

    override fun show() = SponsoredDI.provideShowInterstitialAction(name)(name, this, targetConfig.lifecycleOwner)

    override fun dispose() = SponsoredDI.provideTrackEventAction(name).removeObserver(this)

    // Each outcome also comes as an event of the view model, which the observers are told; the
    // listeners have nothing to add.
    override fun onSuccess() {}

    override fun onError() {}

    override fun onFailedToShow() {}

    override fun onCanceled() {}
}
