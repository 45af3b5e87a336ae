/*
 * Reuses adapters across create calls, keyed by the basic configuration derived from the ad space
 * configuration. A cached CachedAdAdapter is returned unless it has expired. Otherwise a new
 * adapter is built through the delegate factory, wrapped with the expiration policy and stored. An
 * expired entry is disposed during lookup and then overwritten by its replacement.
 */
package com.drabenex.ads.core.space.domain.adapter

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.BasicAdAdapterConfiguration
import com.drabenex.ads.core.config.domain.toBasicAdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties

class CachedAdAdapterFactory(private val delegate: AdAdapterFactory,
                             private val expirationPolicy: ExpirationPolicy) : AdAdapterFactory {

    /**
     * This is a read-only map that is reassigned on each insert, so an equal key replaces the
     * earlier entry.
     */
    private var adAdapterCache = mapOf<BasicAdAdapterConfiguration, CachedAdAdapter>()

    override fun create(targetConfig: AdTargetConfig, adConfig: AdSpaceConfiguration, customSegmentProperties: CustomSegmentProperties): AdAdapter {
        val basicAdConfiguration = adConfig.toBasicAdAdapterConfiguration()
        val cachedAdapter = getCachedAdapterFor(basicAdConfiguration)

        return if (cachedAdapter == null) {
            val adAdapter = CachedAdAdapter(delegate.create(targetConfig, adConfig, customSegmentProperties), expirationPolicy)
            cacheAdapter(basicAdConfiguration, adAdapter)
            adAdapter
        } else {
            cachedAdapter
        }
    }

    override var isDebug = false

    /**
     * Disposes an expired entry, then filters it out so that create builds a replacement.
     * isExpired is asked twice, so the result is null whenever the second check still reports it
     * expired.
     */
    private fun getCachedAdapterFor(adConfiguration: BasicAdAdapterConfiguration) = adAdapterCache[adConfiguration]?.also {
        if (it.isExpired()) {
            it.dispose()
        }
    }?.takeUnless { it.isExpired() }

    private fun cacheAdapter(adConfiguration: BasicAdAdapterConfiguration, cachedAdAdapter: CachedAdAdapter) {
        adAdapterCache += adConfiguration to cachedAdAdapter
    }
}
