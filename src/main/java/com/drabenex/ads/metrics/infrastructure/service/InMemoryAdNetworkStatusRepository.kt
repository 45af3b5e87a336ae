package com.drabenex.ads.metrics.infrastructure.service

import com.drabenex.ads.metrics.domain.service.AdNetworkStatus

/**
 * The networks' status last read, with the time it was read.
 */
class InMemoryAdNetworkStatusRepository {

    @Volatile
    private var stored: Pair<Long, List<AdNetworkStatus>>? = null

    fun put(networksStatus: List<AdNetworkStatus>, time: Long) {
        stored = time to networksStatus
    }

    /**
     * Null when nothing was stored after [since].
     */
    fun get(since: Long): List<AdNetworkStatus>? = stored?.takeIf { it.first > since }?.second
}
