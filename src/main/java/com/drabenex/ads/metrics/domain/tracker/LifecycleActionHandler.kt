/*
 * Lifecycle hooks for background and foreground; both default to no-ops.
 */
package com.drabenex.ads.metrics.domain.tracker

interface LifecycleActionHandler {

    fun onBackground() {}

    fun onForeground() {}
}
