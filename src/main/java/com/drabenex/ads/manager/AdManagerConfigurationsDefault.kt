package com.drabenex.ads.manager

import com.drabenex.ads.manager.domain.AdManagerConfiguration

/**
 * The configuration used when neither the server nor the local copy gives one.
 */
interface AdManagerConfigurationsDefault {
    fun get(isTablet: Boolean): AdManagerConfiguration
}
