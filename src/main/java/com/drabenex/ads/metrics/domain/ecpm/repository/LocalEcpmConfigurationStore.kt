/*
 * Local, non-suspending copy of the eCPM configuration; get never returns null.
 */
package com.drabenex.ads.metrics.domain.ecpm.repository

import com.drabenex.ads.metrics.domain.ecpm.model.ECpmConfiguration

interface LocalEcpmConfigurationStore {
    fun put(waterfall: ECpmConfiguration)
    fun get(): ECpmConfiguration
}
