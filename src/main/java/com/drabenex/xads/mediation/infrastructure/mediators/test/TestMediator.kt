/*
 * A mediator registered under the name "test" that hands out test doubles. Banners, rewarded and
 * interstitial formats get the test implementations, while surveys get `DummyMediatedFullscreen`.
 * Only the banner uses the ad unit; `prebidKeys` are ignored.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.test

import android.content.Context

import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.mediation.domain.model.Mediator
import com.drabenex.xads.mediation.infrastructure.mediators.DummyMediatedFullscreen

class TestMediator : Mediator {

    override val name: String
        get() = Name

    /**
     * Runs only the interface's default initialisation.
     */
    override suspend fun init() {
        super.init()
    }

    override fun loadBannerView(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        context: Context,
        prebidKeys: Map<String, String>
    ): MediatedBannerView = TestMediatedBannerView(context, adUnit, bannerEventListener)

    override fun loadRewarded(adUnit: String, context: Context): MediatedFullscreen {
        return TestMediatedRewardedVideo(context)
    }

    override fun loadInterstitial(adUnit: String, context: Context): MediatedFullscreen {
        return TestMediatedInterstitial(context)
    }

    override fun loadSurvey(adUnit: String, context: Context): MediatedFullscreen {
        return DummyMediatedFullscreen()
    }

    companion object {
        const val Name = "test"
    }
}
