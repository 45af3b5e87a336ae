/*
 * Initializes the Criteo and APS prebid SDKs with slot ids read from ad space extras. execute runs
 * Criteo first and then APS, each either in the calling context or on Dispatchers.IO, depending on
 * a toggle read at call time. Criteo needs its key and at least one banner or interstitial slot.
 * APS needs its configuration and, on the IO path only, an APS slot key in some ad space.
 */
package com.drabenex.builder.prebid

import android.app.Application

import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.ads.metrics.infrastructure.service.XTagsToggleService
import com.drabenex.ads.prebidders.aps.ApsInitializer
import com.drabenex.ads.prebidders.criteo.CriteoConfiguration
import com.drabenex.ads.prebidders.criteo.CriteoInitializer
import com.drabenex.builder.PrebidConfiguration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EarlyInitPrebidders(
    private val prebidConfiguration: PrebidConfiguration,
    private val application: Application,
    private val debug: Boolean
) {

    private val toggleService = XTagsToggleService()

    /**
     * The steps run in sequence: the APS step begins only after the Criteo step, including its
     * switch to IO, has returned.
     */
    suspend fun execute(adSpaceConfigurations: List<AdSpaceConfiguration>) {
        if (isCriteoInitIOEnabled()) {
            withContext(Dispatchers.IO) {
                initCriteo(adSpaceConfigurations)
            }
        } else {
            initCriteo(adSpaceConfigurations)
        }
        // The paths differ. With the toggle off, APS starts with just its configuration; with it
        // on, it also requires an APS slot key among the extras.
        if (!isAPSInitIOEnabled())
            initAPS()
        else {
            withContext(Dispatchers.IO) {
                initAPS(adSpaceConfigurations)
            }
        }
    }

    private fun isCriteoInitIOEnabled() = toggleService.isToggleEnabled("criteo_init_io_enabled")

    private fun isAPSInitIOEnabled() = toggleService.isToggleEnabled("aps_init_io_enabled")

    private fun initCriteo(adSpaceConfigurations: List<AdSpaceConfiguration>) {
        prebidConfiguration.criteoKey?.let {
            // Slot ids from all ad spaces are merged, so repeated ids collapse into one.
            val bannerSlots = adSpaceConfigurations
                .mapNotNull { adSpaceConfiguration -> adSpaceConfiguration.extras["criteo_banner_sid"] }
                .toSet()
            val interstitialSlots = adSpaceConfigurations
                .mapNotNull { adSpaceConfiguration -> adSpaceConfiguration.extras["criteo_itt_sid"] }
                .toSet()
            // Example: banner slots {"b1"} with no interstitial slots still build a configuration,
            // while two empty sets skip Criteo entirely.
            bannerSlots
                .let { banner ->
                    interstitialSlots.takeIf { banner.hasSlotConfigurations(it) }
                        ?.let { interstitial -> it.createCriteoConfiguration(banner, interstitial) }
                }
                ?.configureCriteoInitializer()
        }
    }

    private fun initAPS(adSpaceConfigurations: List<AdSpaceConfiguration>) {
        // takeIf turns a missing APS slot key into null, so initialize is then not called.
        prebidConfiguration.apsConfig?.takeIf { adSpaceConfigurations.shouldInitializeAps() }?.let {
            ApsInitializer().initialize(it, application, debug)
        }
    }

    private fun initAPS() {
        prebidConfiguration.apsConfig?.let {
            ApsInitializer().initialize(it, application, debug)
        }
    }

    // APS is only needed when some ad space declares an APS slot id
    private fun List<AdSpaceConfiguration>.shouldInitializeAps(): Boolean {
        // Collects every extras key of every ad space, duplicates included; only the key names
        // matter here, not their values.
        val extraKeys = flatMapTo(arrayListOf()) { it.extras.keys }
        return extraKeys.filter {
            it == "aps_banner_sid" ||
                it == "aps_itt_sid" ||
                it == "aps_itt_video_sid" ||
                it == "aps_video_sid"
        }.size > 0
    }

    private fun CriteoConfiguration.configureCriteoInitializer() {
        CriteoInitializer().initialize(this, application)
    }

    private fun String.createCriteoConfiguration(
        bannerSlots: Set<String>,
        interstitialSlots: Set<String>
    ) = CriteoConfiguration(
        this,
        bannerSlots.toSet(),
        interstitialSlots.toSet()
    )

    /**
     * True when either set has a slot; the receiver holds the banner slots.
     */
    private fun Set<String>.hasSlotConfigurations(interstitialSlots: Set<String>) =
        isNotEmpty() || interstitialSlots.isNotEmpty()

}
