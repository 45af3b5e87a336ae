/*
 * Wraps a configuration source in a CachedValue whose ttl starts at 10 and, after each read, is
 * set to the ttl carried by the returned configuration.
 */
package com.drabenex.ads.manager.domain

class CachedAdManagerConfigurations(
    private val delegate: AdManagerConfigurations,
    currentTimeProvider: () -> Long
) : AdManagerConfigurations {

    private var cache: CachedValue<AdManagerConfiguration> =
        CachedValue(10, currentTimeProvider, { delegate.get() })

    override suspend fun get(): AdManagerConfiguration {
        val configuration = cache.get()
        cache.ttl = configuration.ttl
        return configuration
    }
}
