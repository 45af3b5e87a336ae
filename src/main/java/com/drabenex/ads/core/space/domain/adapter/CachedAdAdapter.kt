/*
 * Wraps an ad adapter and forwards all AdAdapter calls to it. It counts each SHOW or FAILED_SHOW
 * event the wrapped adapter emits, and asks the expiration policy whether it has expired.
 */
package com.drabenex.ads.core.space.domain.adapter

import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType.FAILED_SHOW
import com.drabenex.ads.core.space.domain.AdSpaceEventType.SHOW
import com.drabenex.ads.core.utils.Observer

class CachedAdAdapter(private val delegate: AdAdapter, private val expirationPolicy: ExpirationPolicy) : AdAdapter by delegate {

    var eventCounter = 0
        private set

    private val completedCounter = object : Observer<AdSpaceEvent> {
        override fun notify(event: AdSpaceEvent) {
            if (event.hasAnyTypeOf(SHOW, FAILED_SHOW)) {
                eventCounter++
            }
        }
    }

    init {
        delegate.addObserver(completedCounter)
    }

    /**
     * The counting observer is re-added after clearing; without it, eventCounter would stop
     * advancing once a caller clears observers.
     */
    override fun clearObservers() {
        delegate.clearObservers()
        delegate.addObserver(completedCounter)
    }

    fun isExpired() = expirationPolicy.isExpired(this)
}
