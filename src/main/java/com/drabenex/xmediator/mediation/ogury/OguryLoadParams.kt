/*
 * Reads an Ogury load's ad unit id and test flag from its instance params. It fails with
 * InvalidConfiguration when the id is unusable.
 */
package com.drabenex.xmediator.mediation.ogury

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

private const val adUnitIdKey = "ad_unit_id"
private const val testKey = "test"

data class OguryLoadParams(
    val adunitId: String,
    val test: Boolean
) {

    companion object {

        /**
         * A missing or blank ad unit id gives InvalidConfiguration; only "true", in any case, sets
         * test.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, OguryLoadParams> {
            val adunitId = params[adUnitIdKey]
            return if (adunitId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                // A missing test key becomes the text null through toString. toBoolean turns that
                // into false, as it does any value but true; "TRUE" gives true, "yes" false.
                success(OguryLoadParams(adunitId, params[testKey].toString().toBoolean()))
            }
        }
    }
}
