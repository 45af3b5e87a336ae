/*
 * Keeps lifecycles in a concurrent map. Each put or get is atomic on its own, but a get followed
 * by a put is not; put replaces the ad unit's earlier lifecycle.
 */
package com.drabenex.xads.mediation.infrastructure.repository

import com.drabenex.xads.mediation.domain.repository.Lifecycle
import com.drabenex.xads.mediation.domain.repository.LifecycleRepository
import java.util.concurrent.ConcurrentHashMap

class InMemoryLifecycleRepository : LifecycleRepository {
    private val lifecycles = ConcurrentHashMap<String, Lifecycle>()

    override fun put(adUnit: String, lifecycle: Lifecycle) {
        lifecycles[adUnit] = lifecycle
    }

    override fun get(adUnit: String): Lifecycle? = lifecycles[adUnit]
}
