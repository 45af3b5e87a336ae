/*
 * Reads and writes a stored configuration; get gives null when nothing is stored.
 */
package com.drabenex.ads.manager.domain

interface LocalAdManagerConfiguration {
    suspend fun get(): AdManagerConfiguration?

    suspend fun put(adManagerConfiguration: AdManagerConfiguration)
}
