/*
 * Why an adapter could not show; FullscreenAd passes its toString on.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterShowError {
    data class ShowFailed(val errorCode: Int? = null, val message: String? = null) : AdapterShowError()
}
