package com.drabenex.ads.prebidders.criteo

import android.app.Application
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoInitException
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.BannerAdUnit
import com.criteo.publisher.model.InterstitialAdUnit
import com.drabenex.xads.logger.AdsLogger

data class CriteoConfiguration(val criteoKey: String, val bannerSlots: Set<String>, val interstitialSlots: Set<String>)

/**
 * Starts Criteo with the app's key and the slots of its ad spaces; a failed start is only logged,
 * and Criteo then gives no bids.
 */
class CriteoInitializer {
    fun initialize(config: CriteoConfiguration, application: Application) {
        val adUnits = config.bannerSlots.map { BannerAdUnit(it, AdSize(320, 50)) } +
            config.interstitialSlots.map { InterstitialAdUnit(it) }
        try {
            Criteo.Builder(application, config.criteoKey).adUnits(adUnits).init()
        } catch (e: CriteoInitException) {
            AdsLogger.error("Criteo", "Criteo init failed", e)
        }
    }
}
