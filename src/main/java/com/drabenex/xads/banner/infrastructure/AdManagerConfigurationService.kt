/*
 * Converts a nullable ad configuration into a banner configuration with the same three fields, and
 * null stays null.
 */
package com.drabenex.xads.banner.infrastructure

import com.drabenex.ads.AdManagerAPI
import com.drabenex.xads.banner.domain.model.BannerConfiguration

fun AdManagerAPI.AdConfiguration?.toBannerConfiguration(): BannerConfiguration? = this?.let {
    BannerConfiguration(it.adUnit, it.mediator, it.prebidKeys)
}
