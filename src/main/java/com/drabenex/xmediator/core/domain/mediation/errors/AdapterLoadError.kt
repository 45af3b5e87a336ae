/*
 * Failures that the network layer reports as Either errors, mapped to public InstanceErrors below.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError

/**
 * Why a network could not be initialized or an adapter could not be created or loaded.
 */
sealed class AdapterLoadError {
    data object Initialization : AdapterLoadError()
    data object ReInitialization : AdapterLoadError()
    data object UnsupportedType : AdapterLoadError()
    data object InvalidConfiguration : AdapterLoadError()
    data object Timeout : AdapterLoadError()
    data class RequestFailed(
        val errorCode: Int? = null,
        val errorMessage: String? = null,
        val description: String? = null
    ) : AdapterLoadError()
    data class Skipped(val reason: String) : AdapterLoadError()
}

/**
 * Only Timeout and Skipped map one to one. Every other case becomes LoadFailed with its toString,
 * for example "UnsupportedType" or "RequestFailed(errorCode=3, errorMessage=null,
 * description=null)".
 */
fun AdapterLoadError.toInstanceError(): InstanceError = when (this) {
    AdapterLoadError.Timeout -> InstanceError.Timeout
    is AdapterLoadError.Skipped -> InstanceError.Skipped(reason)
    else -> InstanceError.LoadFailed(toString())
}
