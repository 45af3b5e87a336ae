/*
 * Checks the asset key Ogury is started with. It turns the raw init params into OguryInitParams,
 * or into an InvalidConfiguration error.
 */
package com.drabenex.xmediator.mediation.ogury

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

private const val assetKeyKey = "asset_key"

internal data class OguryInitParams(val assetKey: String) {

    companion object {

        /**
         * No params, or a missing or blank asset key, give InvalidConfiguration.
         */
        fun createFrom(params: Map<String, String>?): Either<AdapterLoadError, OguryInitParams> {
            val assetKey = params?.get(assetKeyKey)
            // This covers a null map, a missing key and an all-whitespace value; the smart cast
            // then lets assetKey be used as non-null.
            return if (assetKey.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(OguryInitParams(assetKey))
            }
        }
    }
}
