/*
 * Gets mediated ads for an ad unit and mediator: an interstitial view model on an activity, or a
 * banner view that reports to a listener.
 */
package com.drabenex.xads.sponsored.domain.service

import android.app.Activity
import android.content.Context
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView
import com.drabenex.xads.sponsored.domain.model.FullscreenViewModel

interface MediationService {
    /**
     * Callers must handle a null result, which means no interstitial was made.
     */
    fun getInterstitial(
        adUnit: String,
        mediator: String,
        activity: Activity,
        spaceName: String,
        extraProperties: Map<String, Any>?
    ): FullscreenViewModel?

    fun getMediatedBannerView(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        mediator: String,
        prebidKeys: Map<String, String>,
        context: Context
    ): MediatedBannerView?
}
