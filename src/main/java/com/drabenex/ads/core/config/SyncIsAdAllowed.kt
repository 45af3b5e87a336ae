package com.drabenex.ads.core.config

import com.drabenex.ads.core.capping.action.DefaultIsAdAllowed
import com.drabenex.ads.core.capping.action.IsAdAllowed
import com.drabenex.ads.core.capping.domain.AdDisplayMetricsRepository
import com.drabenex.ads.core.capping.domain.CappingRulesTracker
import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.manager.domain.CappingRulesRepository

/**
 * An ad is allowed once the module is initialized and its server is ready, and then only if the
 * capping rules allow it, unless capping is disabled.
 */
class SyncIsAdAllowed(
    cappingRuleRepository: CappingRulesRepository,
    adDisplayMetricsRepository: AdDisplayMetricsRepository,
    private val moduleInitialized: Boolean,
    private val readyAdServers: Set<AdServer>,
    supportedServers: List<ServerSupport>,
    private val cappingDisabled: Boolean,
    cappingRulesTracker: CappingRulesTracker,
    toggleService: ToggleService
) : IsAdAllowed {

    private val cappingAllows = DefaultIsAdAllowed(
        cappingRuleRepository,
        adDisplayMetricsRepository,
        { System.currentTimeMillis() },
        cappingRulesTracker
    )

    override fun invoke(adConfig: AdSpaceConfiguration): Boolean =
        moduleInitialized &&
            // aps_dfp spaces are served by the DFP server (DfpServerSupport).
            readyAdServers.any { it.name == adConfig.server || it == AdServer.dfp && adConfig.server == AdServer.aps_dfp.name } &&
            (cappingDisabled || cappingAllows(adConfig))
}
