/*
 * Stores the current request lifecycle of each ad unit, keyed by ad unit.
 */
package com.drabenex.xads.mediation.domain.repository

interface LifecycleRepository {
    fun put(adUnit: String, lifecycle: Lifecycle)
    fun get(adUnit: String): Lifecycle?
}
