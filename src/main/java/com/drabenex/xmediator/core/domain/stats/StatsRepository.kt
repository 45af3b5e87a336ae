package com.drabenex.xmediator.core.domain.stats

import java.util.concurrent.ConcurrentHashMap

/**
 * How long each network's successful initialization took, in milliseconds, by network name.
 */
internal class StatsRepository {
    val initializedNetworks: MutableMap<String, Long> = ConcurrentHashMap()

    fun addInitializedNetwork(name: String, durationMs: Long) {
        initializedNetworks[name] = durationMs
    }
}
