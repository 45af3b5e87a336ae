package com.drabenex.ads.prebid

/**
 * Starts when it is made; stop gives the milliseconds since then.
 */
class StopWatch {
    private val start = System.currentTimeMillis()

    fun stop(): Long = System.currentTimeMillis() - start
}
