/*
 * Turns the server names from configuration into ServerSupport instances, one per distinct name.
 * Each server is wired with the shared tracking service and the debug flag; DFP also gets the
 * banner and interstitial prebid services, and XMediator gets the network key, user id, ad units
 * and host from its configuration. The AdMob async flag is read once, at build time, and only when
 * "admob" is among the names. Example: ["aps_dfp", "dfp", "admob", "foo"] becomes [DFP, AdMob].
 */
package com.drabenex.builder

import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.google.admob.AdmobServerSupport
import com.drabenex.ads.google.dfp.DfpServerSupport
import com.drabenex.ads.metrics.UserInfoSupplier
import com.drabenex.ads.testserver.TestServerSupport
import com.drabenex.xads.xmediator.XMediatorServerSupport

/**
 * Builds the ad servers that the configuration's ad spaces name.
 */
class SupportedServersFactory(
    private val prebidServicesContainer: PrebidServicesContainer,
    private val xMediatorConfiguration: XMediatorConfiguration,
    private val isXMediatorDebug: Boolean,
    customSegmentProperties: CustomSegmentProperties,
    userInfoSupplier: UserInfoSupplier
) {

    /**
     * One server per name, in the order of the names: "dfp" and "aps_dfp" share the DFP server,
     * and a name with no server here is skipped.
     */
    fun buildServerListAccordingToConfiguration(
        externalTrackingService: TrackingService,
        isDfpEmbeddedCacheEnabled: () -> Boolean,
        isAdmobAsyncInitEnabled: () -> Boolean,
        serverNames: List<String>
    ): List<ServerSupport> = serverNames
        .map { if (it == "aps_dfp") "dfp" else it }
        .distinct()
        .mapNotNull { serverName ->
            when (serverName) {
                "dfp" -> DfpServerSupport(
                    externalTrackingService,
                    isXMediatorDebug,
                    prebidServicesContainer.bannersPrebidService,
                    prebidServicesContainer.interstitialPrebidService
                )
                "admob" -> AdmobServerSupport(externalTrackingService, isXMediatorDebug, isAdmobAsyncInitEnabled()) {}
                "xmediator" -> XMediatorServerSupport(
                    externalTrackingService,
                    xMediatorConfiguration.networkKey,
                    xMediatorConfiguration.userId,
                    xMediatorConfiguration.adUnits,
                    isXMediatorDebug,
                    xMediatorConfiguration.host
                ) {}
                "test" -> TestServerSupport(externalTrackingService)
                else -> null
            }
        }
}

/**
 * Gathers the BI tags, plain tags and the AB tag into one set. Duplicates across the three
 * collapse, and a null AB tag adds nothing.
 */
private fun UserInfoSupplier.toTagsSet(): Set<String> {
    // A failing AB tags lookup is treated as no AB tags
    val abTags = try {
        abTags
    } catch (e: Exception) {
        null
    }
    // With biTags {a}, tags {a, b} and abTags "c", the result is {a, b, c}.
    return biTags
        .plus(tags)
        .plus(abTags?.let { setOf(it) }.orEmpty())
}
