package com.drabenex.ads.prebidders.aps

import android.app.Application
import com.amazon.device.ads.AdRegistration

data class ApsDfpConfiguration(val apsKey: String)

/**
 * Registers the app's APS key; in debug, APS logs and serves test bids.
 */
class ApsInitializer {
    fun initialize(config: ApsDfpConfiguration, application: Application, debug: Boolean) {
        AdRegistration.getInstance(config.apsKey, application)
        AdRegistration.enableLogging(debug)
        AdRegistration.enableTesting(debug)
    }
}
