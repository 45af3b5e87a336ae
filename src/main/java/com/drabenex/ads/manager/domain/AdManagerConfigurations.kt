/*
 * Supplies the whole ad-manager configuration through a suspending call.
 */
package com.drabenex.ads.manager.domain

interface AdManagerConfigurations {
    suspend fun get(): AdManagerConfiguration
}
