/*
 * Fetches the eCPM waterfalls of the given ad units from inside a coroutine.
 */
package com.drabenex.ads.metrics.domain.ecpm.repository

import com.drabenex.ads.metrics.domain.ecpm.model.ECpmConfiguration

interface ECpmConfigurationRepository {
    suspend fun getWaterfall(adUnits: Set<String>): ECpmConfiguration
}
