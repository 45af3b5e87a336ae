/*
 * Fetches the ad manager configuration from a Retrofit client on the given coroutine context,
 * Dispatchers.IO by default, and converts the response into domain objects. Each get reads the
 * request configuration and the admanager tags again and merges them into one lowercase
 * comma-separated tag string. It then maps the response, turning missing extras or capping rules
 * into empty collections.
 */
package com.drabenex.ads.manager.infrastructure

import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdManagerConfigurations
import com.drabenex.ads.manager.domain.AdServer
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.CappingRule
import com.drabenex.ads.manager.infrastructure.protocol.AdManagerConfigurationRepresentation
import com.drabenex.ads.manager.infrastructure.protocol.AdManagerV2RetrofitClient
import com.drabenex.tags.XTags

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

class RemoteAdManagerConfigurations(
    private val adManagerRetrofitClient: AdManagerV2RetrofitClient,
    private val requestConfig: () -> AdManagerRequestConfiguration,
    private val context: CoroutineContext = Dispatchers.IO,
) : AdManagerConfigurations {

    override suspend fun get(): AdManagerConfiguration = withContext(context) {
        val adManagerTags = XTags.getTagsFor(XTags.CategoryName("admanager"))
        // This is called on every fetch, so changes to game, user or tags apply on the next call.
        val adManagerRequestConfiguration = requestConfig()

        adManagerRetrofitClient.getAds(
            adManagerRequestConfiguration.gameId,
            adManagerRequestConfiguration.userId,
            adManagerRequestConfiguration.isTablet,
            normalizedCSVTags(adManagerRequestConfiguration, adManagerTags)
        ).toAdManagerConfiguration()
    }

    /**
     * Request tags come first, then the aps_dfp server name, then the admanager tags. For example,
     * [Sports] with tag beta gives "sports,aps_dfp,beta". The US locale keeps lowercasing the same
     * whatever the device locale is.
     */
    private fun normalizedCSVTags(
        adManagerRequestConfiguration: AdManagerRequestConfiguration,
        adManagerTags: Set<String>
    ): String =
        (adManagerRequestConfiguration.tags + AdServer.aps_dfp.name + adManagerTags)
            .joinToString(",")
            .lowercase(java.util.Locale.US)


    private fun AdManagerConfigurationRepresentation.toAdManagerConfiguration() =
        AdManagerConfiguration(
            ttl = ttl * 1000,
            adSpaceConfigurations = adSpaceConfigurations.map { adSpaceRepresentation ->
                AdSpaceConfiguration(
                    name = adSpaceRepresentation.name,
                    serverInternal = adSpaceRepresentation.server,
                    id = adSpaceRepresentation.id,
                    type = adSpaceRepresentation.type,
                    extras = adSpaceRepresentation.extras?.mapValues { it.value.toString() } ?: emptyMap()
                )
            },
            cappingRules = cappingRules?.map { cappingRuleRepresentation ->
                CappingRule(
                    triggers = cappingRuleRepresentation.triggers.toSet(),
                    targets = cappingRuleRepresentation.targets.toSet(),
                    amount = cappingRuleRepresentation.amount,
                    resetPeriod = cappingRuleRepresentation.resetPeriod,
                )
            } ?: emptyList()
        )
}
