/*
 * Looks up a named space's FULLSCREEN entry in the ad-manager configuration and turns it into a
 * FullscreenConfiguration, giving null when the space has no such entry.
 */
package com.drabenex.xads.sponsored.infrastructure

import com.drabenex.ads.AdManagerAPI
import com.drabenex.ads.manager.domain.AdSpaceType
import com.drabenex.xads.sponsored.domain.model.FullscreenConfiguration
import com.drabenex.xads.sponsored.domain.service.AdConfigurationService

/**
 * The fullscreen configuration of a space: its fullscreen entry in the ad-manager configuration.
 */
class AdManagerRewardedConfigurationService : AdConfigurationService {
    override fun get(spaceName: String): FullscreenConfiguration? =
        AdManagerAPI.getAdConfiguration(spaceName, AdSpaceType.FULLSCREEN).toFullscreenConfiguration()
}

/**
 * A null receiver gives null; otherwise adUnit, mediator and prebidKeys go to
 * FullscreenConfiguration in that order, matching the banner mapping.
 */
internal fun AdManagerAPI.AdConfiguration?.toFullscreenConfiguration(): FullscreenConfiguration? {
    return this?.let { FullscreenConfiguration(adUnit, mediator, prebidKeys) }
}
