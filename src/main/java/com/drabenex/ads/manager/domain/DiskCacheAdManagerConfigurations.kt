/*
 * Fetches through another configuration source and writes each successful result to local storage
 * before returning it; a failed fetch stores nothing.
 */
package com.drabenex.ads.manager.domain

class DiskCacheAdManagerConfigurations(
    private val adManagerConfigurations: AdManagerConfigurations,
    private val localAdManagerConfiguration: LocalAdManagerConfiguration
) : AdManagerConfigurations {

    override suspend fun get(): AdManagerConfiguration =
        adManagerConfigurations.get().also { adManagerConfiguration ->
            localAdManagerConfiguration.put(adManagerConfiguration)
        }
}
