/*
 * Reads a configuration through the failure-tolerant source and hands it to the repository, so
 * lookups serve it and background refreshing can start.
 */
package com.drabenex.ads.manager

import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdManagerConfigurationsOnFailure
import com.drabenex.ads.manager.domain.AdManagerRepository

class DefaultAdManagerInitializer(
    private val adManagerConfigurations: AdManagerConfigurationsOnFailure,
    private val adManagerRepository: AdManagerRepository
) {

    suspend fun updateConfiguration() {
        val configuration = adManagerConfigurations.get()
        adManagerRepository.setCache(configuration)
    }

    /**
     * Reads a configuration without touching the repository cache.
     */
    suspend fun getConfiguration(): AdManagerConfiguration = adManagerConfigurations.get()
}
