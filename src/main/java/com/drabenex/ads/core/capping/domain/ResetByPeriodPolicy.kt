package com.drabenex.ads.core.capping.domain

/**
 * Expires periodInSeconds after startTime. Both times are in milliseconds, from the clock the
 * capping actions are given.
 */
data class ResetByPeriodPolicy(val periodInSeconds: Long, val startTime: Long) : ResetPolicy {

    override fun expired(currentTime: Long): Boolean = currentTime - startTime >= periodInSeconds * 1_000
}
