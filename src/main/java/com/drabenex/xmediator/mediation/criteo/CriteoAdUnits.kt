package com.drabenex.xmediator.mediation.criteo

import android.app.Application
import android.content.Context
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.AdUnit
import com.criteo.publisher.model.BannerAdUnit
import com.criteo.publisher.model.InterstitialAdUnit
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

private const val CRITEO_PREFERENCES = "com.criteo.publisher.sharedPreferences"

/**
 * Every bid slot of every placement, in both forms the bidders ask for (a 320x50 banner and an
 * interstitial), since a slot does not say its format.
 */
internal fun Map<String, List<BidSlot>>.toAdUnits(): List<AdUnit> =
    values.flatten().flatMap { listOf(BannerAdUnit(it.bidID, AdSize(320, 50)), InterstitialAdUnit(it.bidID)) }

/**
 * Drops the consent that Criteo stored on the device, so the SDK starts from the current one.
 * Blocking: run it off the main thread.
 */
internal fun Application.resetConsentBlock() {
    getSharedPreferences(CRITEO_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit()
}
