/*
 * Keeps one Lifecycle per ad unit in a repository and advances it on each request.
 */
package com.drabenex.xads.mediation.domain.service

import com.drabenex.xads.mediation.domain.repository.Lifecycle
import com.drabenex.xads.mediation.domain.repository.LifecycleRepository

class LifecycleService(
    private val repository: LifecycleRepository,
) {

    fun request(adUnit: String) {
        repository.put(adUnit, nextLifecycleId(adUnit))
    }

    /**
     * The first request for an ad unit stores a fresh Lifecycle; each later request stores next()
     * of the stored one.
     */
    private fun nextLifecycleId(adUnit: String): Lifecycle =
        repository.get(adUnit)?.next()
            ?: Lifecycle()

    fun getLifecycle(adUnit: String): Lifecycle? = repository.get(adUnit)
}
