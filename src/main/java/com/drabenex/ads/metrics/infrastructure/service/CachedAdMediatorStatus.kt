package com.drabenex.ads.metrics.infrastructure.service

import com.drabenex.ads.metrics.domain.service.AdMediatorStatus
import com.drabenex.ads.metrics.domain.service.AdNetworkStatus

/**
 * The delegate's status, read again only once the one kept is [ttlMillis] old.
 */
class CachedAdMediatorStatus(
    private val delegate: AdMediatorStatus,
    private val repository: InMemoryAdNetworkStatusRepository,
    private val ttlMillis: Long,
    private val clock: () -> Long
) : AdMediatorStatus {
    override val networksStatus: List<AdNetworkStatus>
        get() = repository.get(since = clock() - ttlMillis)
            ?: delegate.networksStatus.also { repository.put(it, clock()) }
}
