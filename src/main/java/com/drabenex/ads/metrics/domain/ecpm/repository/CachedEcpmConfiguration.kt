package com.drabenex.ads.metrics.domain.ecpm.repository

import com.drabenex.ads.metrics.domain.ecpm.model.ECpmConfiguration

/**
 * The last configuration put, also kept in the local store; before any put, the one the store
 * kept from an earlier run.
 */
class CachedEcpmConfiguration(private val localStore: LocalEcpmConfigurationStore) {

    @Volatile
    private var configuration: ECpmConfiguration? = null

    fun put(configuration: ECpmConfiguration) {
        this.configuration = configuration
        localStore.put(configuration)
    }

    fun get(): ECpmConfiguration = configuration ?: localStore.get().also { configuration = it }
}
