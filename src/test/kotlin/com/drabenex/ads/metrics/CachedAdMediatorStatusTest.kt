/*
 * Checks that CachedAdMediatorStatus keeps the delegate's status for a 100 ms ttl, measured by an
 * injected clock. Each delegate read names the network after the read count, so a fresh read is
 * visible.
 */
package com.drabenex.ads.metrics

import com.drabenex.ads.metrics.domain.service.AdMediatorStatus
import com.drabenex.ads.metrics.domain.service.AdNetworkState
import com.drabenex.ads.metrics.domain.service.AdNetworkStatus
import com.drabenex.ads.metrics.infrastructure.service.CachedAdMediatorStatus
import com.drabenex.ads.metrics.infrastructure.service.InMemoryAdNetworkStatusRepository
import org.junit.Assert.assertEquals
import org.junit.Test

class CachedAdMediatorStatusTest {

    @Test
    fun theDelegateIsReadAgainOnlyOnceTheKeptStatusIsOlderThanTheTtl() {
        var reads = 0
        val delegate = object : AdMediatorStatus {
            override val networksStatus
                get() = listOf(AdNetworkStatus("network-${++reads}", AdNetworkState.READY, null))
        }
        var now = 1_000L
        val status = CachedAdMediatorStatus(delegate, InMemoryAdNetworkStatusRepository(), 100, { now })

        assertEquals("network-1", status.networksStatus.single().name)
        // 99 ms elapsed, under the ttl: the kept status is returned.
        now += 99
        assertEquals("network-1", status.networksStatus.single().name)
        // Exactly 100 ms elapsed, equal to the ttl, triggers a new delegate read.
        now += 1
        assertEquals("network-2", status.networksStatus.single().name)
    }
}
