/*
 * Looks up a named space's embedded entry in the ad-manager configuration and turns it into the
 * sponsored domain's BannerConfiguration, giving null when the space has no such entry.
 */
package com.drabenex.xads.sponsored.infrastructure

import com.drabenex.ads.AdManagerAPI
import com.drabenex.ads.manager.domain.AdSpaceType
import com.drabenex.xads.sponsored.domain.model.BannerConfiguration
import com.drabenex.xads.sponsored.domain.service.AdConfigurationBannerService

/**
 * The banner configuration of a space: its embedded entry in the ad-manager configuration.
 */
class AdManagerBannerConfigurationService : AdConfigurationBannerService {
    override fun get(name: String): BannerConfiguration? =
        AdManagerAPI.getAdConfiguration(name, AdSpaceType.EMBEDDED).toBannerConfiguration()
}

/**
 * A null configuration gives null; otherwise adUnit, mediator and prebidKeys are passed to
 * BannerConfiguration in that order.
 */
internal fun AdManagerAPI.AdConfiguration?.toBannerConfiguration(): BannerConfiguration? {
    return this?.let { BannerConfiguration(adUnit, mediator, prebidKeys) }
}
