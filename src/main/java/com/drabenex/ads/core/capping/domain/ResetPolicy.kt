package com.drabenex.ads.core.capping.domain

/**
 * When a display metric starts counting again from zero.
 */
interface ResetPolicy {
    fun expired(currentTime: Long): Boolean
}
