/*
 * Forwards each ad-allowed check to the checker the supplier returns when called.
 */
package com.drabenex.ads.core.config.deferred

import com.drabenex.ads.core.capping.action.IsAdAllowed
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration

class CreateIsAdAllowedDeferred(private val deferredValue: () -> IsAdAllowed?) : IsAdAllowed {

    override fun invoke(adConfig: AdSpaceConfiguration): Boolean {
        // With no checker yet, the ad is refused.
        return deferredValue()?.invoke(adConfig) ?: false
    }
}
