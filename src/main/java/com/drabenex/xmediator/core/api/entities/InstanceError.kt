package com.drabenex.xmediator.core.api.entities

/**
 * Why a waterfall instance or a client bid gave no ad.
 */
sealed class InstanceError {
    data object Timeout : InstanceError()
    data class Skipped(val reason: String) : InstanceError()
    data class LoadFailed(val description: String) : InstanceError()
}
