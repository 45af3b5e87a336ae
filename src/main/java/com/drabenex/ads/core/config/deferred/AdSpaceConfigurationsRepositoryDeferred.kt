/*
 * Forwards each lookup to whatever repository the supplier returns at call time, so a repository
 * set after construction is used.
 */
package com.drabenex.ads.core.config.deferred

import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfigurationsRepository
import com.drabenex.ads.manager.domain.AdSpaceType

class AdSpaceConfigurationsRepositoryDeferred(private val deferredValue: () -> AdSpaceConfigurationsRepository?) :
    AdSpaceConfigurationsRepository {

    override fun findBy(adSpaceName: String, adSpaceType: AdSpaceType): AdSpaceConfiguration? {
        // A null supplier result yields null.
        return deferredValue()?.findBy(adSpaceName, adSpaceType)
    }
}
