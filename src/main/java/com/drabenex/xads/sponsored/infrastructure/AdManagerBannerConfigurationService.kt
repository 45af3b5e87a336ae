package com.drabenex.xads.sponsored.infrastructure

import com.drabenex.ads.AdManagerAPI
import com.drabenex.xads.sponsored.domain.model.BannerConfiguration

/**
 * Null in gives null out; the fields copy straight into BannerConfiguration.
 */
internal fun AdManagerAPI.AdConfiguration?.toBannerConfiguration(): BannerConfiguration? {
    return this?.let { BannerConfiguration(adUnit, mediator, prebidKeys) }
}
