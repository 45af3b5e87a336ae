/*
 * Hands the ad units to the eCPM configuration service's initialize, suspending until that call
 * returns.
 */
package com.drabenex.ads.metrics.domain.ecpm.action

import com.drabenex.ads.metrics.domain.ecpm.service.EcpmConfigurationService

class UpdateDfpEcpmWaterfall(private val ecpmConfigurationService: EcpmConfigurationService) {
    suspend operator fun invoke(adUnits: Set<String>) {
        ecpmConfigurationService.initialize(adUnits)
    }
}
