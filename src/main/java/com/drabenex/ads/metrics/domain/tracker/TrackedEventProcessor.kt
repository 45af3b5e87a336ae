/*
 * A processor with a start and stop lifecycle, both plain non-suspending calls.
 */
package com.drabenex.ads.metrics.domain.tracker

interface TrackedEventProcessor {
    fun start()
    fun stop()
}
