package com.drabenex.ads.manager

/**
 * The ad-manager server: its answer is the Retrofit base URL, so a host with a path ends in "/".
 */
interface HostSupplier {
    fun getHost(): String
}
