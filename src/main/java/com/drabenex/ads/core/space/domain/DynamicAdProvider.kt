/*
 * Turns ad requests by name into ad spaces. Each request first asks the toggle service for an XAds
 * space and otherwise builds a DynamicAdSpace around a repository lookup of the name's
 * configuration and a factory-based builder. Every DynamicAdSpace created is kept in a shared
 * list, guarded by locking on that list, so that moduleReady can later have each resolve its
 * pending actions. The private extensions convert between the ad manager's configuration and type
 * models and the core ones.
 */
package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.capping.action.IsAdAllowed
import com.drabenex.ads.core.capping.infrastructure.AdDisplayMetricsUpdater
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.space.AdProvider
import com.drabenex.ads.core.space.domain.lifecycle.ActivityLifecycleCallbacks
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory
import com.drabenex.ads.manager.domain.AdSpaceConfigurationsRepository
import com.drabenex.xads.sponsored.delivery.xAdsEmbedded
import com.drabenex.xads.sponsored.delivery.xAdsFullscreen
import com.drabenex.ads.manager.domain.AdSpaceConfiguration as AdManagerSpaceConfiguration
import com.drabenex.ads.manager.domain.AdSpaceType as AdManagerSpaceType

/**
 * Copies the manager configuration field by field into the core model; a null input gives null,
 * which DynamicAdSpace receives as no configuration.
 */
private fun AdManagerSpaceConfiguration?.toCoreAdSpaceConfiguration(): AdSpaceConfiguration? {
    return this?.let {
        AdSpaceConfiguration(
            it.name,
            it.serverInternal,
            it.id,
            it.type,
            it.extras
        )
    }
}

/**
 * The when is exhaustive over both core types, so a new core type fails to compile until it is
 * mapped here.
 */
private fun AdSpaceType.toAdManagerSpaceType(): AdManagerSpaceType = when (this) {
    AdSpaceType.EMBEDDED -> AdManagerSpaceType.EMBEDDED
    AdSpaceType.FULLSCREEN -> AdManagerSpaceType.FULLSCREEN
}

/**
 * Hands out DynamicAdSpaces: each looks its configuration up by name and type on every refresh and
 * builds its space with the first factory whose server matches. moduleReady resolves the actions
 * that spaces queued before the module was initialized. A name that a toggle hands to XAds gets
 * the XAds space instead.
 */
class DynamicAdProvider(
    private val moduleInitializedSupplier: () -> Boolean,
    private val adSpaceConfigurationsRepository: AdSpaceConfigurationsRepository,
    private val isAdAllowed: IsAdAllowed,
    private val adDisplayMetricsUpdater: AdDisplayMetricsUpdater,
    private val customSegmentProperties: CustomSegmentProperties,
    private val embeddedAdSpaceFactories: () -> List<IEmbeddedAdSpaceFactory>,
    private val fullscreenAdSpaceFactories: () -> List<FullscreenAdSpaceFactory>,
    private val lifecycleCallbacks: ActivityLifecycleCallbacks,
    private val toggleService: ToggleService
) : AdProvider {

    /**
     * Only grows: spaces are added on creation and never removed here, so every space made stays
     * referenced by the provider.
     */
    private val adSpaces = mutableListOf<DynamicAdSpace>()

    /**
     * Factories are asked in list order and the first non-null space wins; only this embedded path
     * registers the activity lifecycle callbacks on the created space.
     */
    override fun embedded(targetConfig: EmbeddedAdTargetConfig, name: String): AdSpace =
        toggleService.xAdsEmbedded(targetConfig, name) ?: createDynamicAdSpace(name, AdSpaceType.EMBEDDED) { config ->
            embeddedAdSpaceFactories().firstNotNullOfOrNull {
                it.create(name, targetConfig, config, customSegmentProperties)
            }?.apply { registerCallbacks(lifecycleCallbacks) }
        }

    /**
     * The factory supplier is called each time the builder runs, so the list is read fresh rather
     * than fixed at construction.
     */
    override fun fullscreen(targetConfig: FullscreenAdTargetConfig, name: String): AdSpace =
        toggleService.xAdsFullscreen(targetConfig, name) ?: createDynamicAdSpace(name, AdSpaceType.FULLSCREEN) { config ->
            fullscreenAdSpaceFactories().firstNotNullOfOrNull {
                it.create(name, targetConfig, config, customSegmentProperties)
            }
        }

    fun moduleReady() {
        // Copies the list under the lock and resolves outside it, so spaces added meanwhile do not
        // disturb the iteration and resolve calls run without holding the lock.
        synchronized(adSpaces) { adSpaces.toList() }.forEach { it.resolvePendingActions() }
    }

    private fun createDynamicAdSpace(
        name: String,
        type: AdSpaceType,
        createSpace: (AdSpaceConfiguration) -> AdSpace?
    ) = DynamicAdSpace(
        moduleInitializedSupplier,
        {
            // Runs each time DynamicAdSpace invokes it, so repository changes are picked up; a
            // null result passes through as no configuration.
            adSpaceConfigurationsRepository.findBy(name, type.toAdManagerSpaceType())
                .toCoreAdSpaceConfiguration()
        },
        isAdAllowed,
        adDisplayMetricsUpdater,
        createSpace,
        type
    ).also { synchronized(adSpaces) { adSpaces.add(it) } }
}
