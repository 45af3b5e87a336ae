/*
 * Adapts MediationAPI to the sponsored domain's MediationService. Interstitial requests are
 * forwarded, and any MediatedFullscreen that comes back is wrapped into a FullscreenViewModel
 * through SponsoredDI, carrying the space name and extra properties. Banner requests are passed
 * straight through, and their result is returned unchanged.
 */
package com.drabenex.xads.sponsored.infrastructure

import android.app.Activity
import android.content.Context

import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.sponsored.di.SponsoredDI
import com.drabenex.xads.sponsored.domain.model.FullscreenViewModel
import com.drabenex.xads.sponsored.domain.service.MediationService

class XAdsMediationService : MediationService {

    override fun getInterstitial(
        adUnit: String,
        mediator: String,
        activity: Activity,
        spaceName: String,
        extraProperties: Map<String, Any>?
    ): FullscreenViewModel? {
        // When MediationAPI gives null, the safe call skips the conversion and null is returned,
        // so no view model is created.
        return MediationAPI.getInterstitial(adUnit, mediator, activity)
            ?.toDomainInterstitial(spaceName, extraProperties)
    }

    override fun getMediatedBannerView(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        mediator: String,
        prebidKeys: Map<String, String>,
        context: Context
    ): MediatedBannerView? {
        return MediationAPI.getMediatedBannerView(adUnit, bannerEventListener, mediator, prebidKeys, context)
    }

    /**
     * spaceName and a possibly null extraProperties are not used by MediationAPI; they only reach
     * the view model built here.
     */
    private fun MediatedFullscreen.toDomainInterstitial(
        spaceName: String,
        extraProperties: Map<String, Any>?
    ): FullscreenViewModel {
        return SponsoredDI.provideInterstitialViewModel(this, spaceName, extraProperties)
    }
}
