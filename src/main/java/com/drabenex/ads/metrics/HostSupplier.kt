package com.drabenex.ads.metrics

/**
 * The metrics host: where the configuration is read and the tracked events are published.
 */
interface HostSupplier {
    fun getHost(): String
}
