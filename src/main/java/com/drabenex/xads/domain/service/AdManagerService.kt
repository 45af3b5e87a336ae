/*
 * Starts the ad manager, then gives its ad-space configuration.
 */
package com.drabenex.xads.domain.service

import com.drabenex.ads.manager.domain.AdManagerConfiguration

interface AdManagerService {
    suspend fun start()
    suspend fun getConfiguration(): AdManagerConfiguration
}
