/*
 * Looks up a space's banner configuration, or null when it has none.
 */
package com.drabenex.xads.sponsored.domain.service

import com.drabenex.xads.sponsored.domain.model.BannerConfiguration

interface AdConfigurationBannerService {
    fun get(name: String): BannerConfiguration?
}
