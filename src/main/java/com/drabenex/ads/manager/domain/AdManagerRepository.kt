/*
 * Serves ad space and capping rule lookups from an in-memory configuration. Until setCache runs,
 * lookups return an empty fallback and start no reload. After that, each lookup returns the
 * current cache at once and, if no reload is in flight, launches one in this coroutine scope that
 * replaces the cache on success.
 */
package com.drabenex.ads.manager.domain

import com.drabenex.xads.logger.AdsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AdManagerRepository(
    private val adManagerConfigurations: AdManagerConfigurations,
    override val coroutineContext: CoroutineContext = GlobalScope.coroutineContext
) : CoroutineScope, AdSpaceConfigurationsRepository, CappingRulesRepository {

    @Volatile
    private var cache: AdManagerConfiguration? = null
    /**
     * Starts true so no reload is launched before setCache supplies a first configuration.
     */
    @Volatile
    private var refreshing: Boolean = true

    override fun findBy(adSpaceName: String, adSpaceType: AdSpaceType): AdSpaceConfiguration? {
        refresh()
        return getCachedConfiguration().adSpaceConfigurations.firstOrNull {
            it.name == adSpaceName && adSpaceType == getAdSpaceType(it)
        }
    }

    override fun findAll(): List<CappingRule> {
        refresh()
        return getCachedConfiguration().cappingRules
    }

    fun setCache(currentConfigurations: AdManagerConfiguration) {
        this.cache = currentConfigurations
        refreshing = false
    }

    private fun getCachedConfiguration() = cache ?: AdManagerConfiguration(
        ttl = 60,
        adSpaceConfigurations = emptyList(),
        cappingRules = emptyList()
    )

    /**
     * Returns null for an unknown type string after logging it, so such entries never match a
     * requested type.
     */
    private fun getAdSpaceType(spaceConfiguration: AdSpaceConfiguration): AdSpaceType? {
        val result = runCatching { AdType.create(spaceConfiguration.type).spaceType }
        if (result.isFailure) {
            AdsLogger.error(TAG, "Invalid ad type: ${spaceConfiguration.type}")
        }

        return result.getOrNull()
    }

    private fun refresh() {
        if (refreshing)
            return

        refreshing = true

        launch {
            // A failed reload is logged and the previous cache stays in place.
            try {
                cache = adManagerConfigurations.get()
            } catch (throwable: Throwable) {
                AdsLogger.error(TAG, "Error refreshing configurations", throwable)
            } finally {
                refreshing = false
            }
        }
    }

    companion object {
        private const val TAG = "AdManager"
    }
}
