/*
 * Wraps another configuration source: any Exception from it yields the locally stored
 * configuration, or the fixed default when nothing local is stored.
 */
package com.drabenex.ads.manager.domain

class AdManagerConfigurationsOnFailure(
    private val delegate: AdManagerConfigurations,
    private val default: AdManagerConfiguration,
    private val localAdManagerConfiguration: LocalAdManagerConfiguration
) : AdManagerConfigurations {

    override suspend fun get() = try {
        delegate.get()
    } catch (e: Exception) {
        localAdManagerConfiguration.get() ?: default
    }
}
