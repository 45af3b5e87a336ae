/*
 * A no-op interstitial listener whose callbacks all return Unit.
 * OguryInterstitialAdapter.onDestroy installs it so that Ogury callbacks after teardown do
 * nothing.
 */
package com.drabenex.xmediator.mediation.ogury

import com.ogury.core.OguryError
import com.ogury.ed.OguryInterstitialAdListener

class DummyOguryInterstitialAdListener : OguryInterstitialAdListener {

    override fun onAdError(error: OguryError?) = Unit

    override fun onAdDisplayed() = Unit

    override fun onAdClosed() = Unit

    override fun onAdClicked() = Unit

    override fun onAdLoaded() = Unit
}
