/*
 * Tells whether the Unity thread-safe-status and coroutine toggles are on.
 */
package com.drabenex.ads.unity.domain

interface ToggleService {
    fun isStatusThreadSafeEnabled(): Boolean
    fun isCoroutineEnabled(): Boolean
}
