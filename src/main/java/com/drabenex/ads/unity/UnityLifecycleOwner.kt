/*
 * Supplies a lifecycle that callers drive by hand, moving it to RESUMED or CREATED. Each change is
 * applied on the current activity's UI thread, which is where LifecycleRegistry expects its state
 * to be set.
 */
package com.drabenex.ads.unity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class UnityLifecycleOwner : LifecycleOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    fun updateCurrentState(state: Lifecycle.State) {
        val currentActivity = UnityContext.currentActivity
        currentActivity.runOnUiThread {
            lifecycleRegistry.currentState = state
        }
    }

    fun simulateOnResume() {
        updateCurrentState(Lifecycle.State.RESUMED)
    }

    fun simulateOnStop() {
        updateCurrentState(Lifecycle.State.CREATED)
    }
}
