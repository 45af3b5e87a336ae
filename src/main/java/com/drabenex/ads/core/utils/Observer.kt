/*
 * Receives each event an Observable publishes, one call per event.
 */
package com.drabenex.ads.core.utils

interface Observer<T> {
    fun notify(event: T)
}
