/*
 * Reads the placement id of a Unity Ads load from its instance params. It fails with
 * InvalidConfiguration when the id is unusable.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

private const val placementIdKey = "placement_id"

internal data class UnityLoadParams(val placementId: String) {

    companion object {

        /**
         * A missing or blank placement id gives InvalidConfiguration.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, UnityLoadParams> {
            val placementId = params[placementIdKey]
            // This covers a missing key and an all-whitespace value; the smart cast then lets
            // placementId be used as non-null.
            return if (placementId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(UnityLoadParams(placementId))
            }
        }
    }
}
