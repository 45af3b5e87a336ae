/*
 * Checks the game id and test flag Unity Ads is started with. It turns the raw init params into
 * UnityInitParams, or into an InvalidConfiguration error.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

private const val gameIdKey = "game_id"
private const val testKey = "test"

internal data class UnityInitParams(
    val gameId: String,
    val test: Boolean
) {

    companion object {

        /**
         * A missing or blank game id gives InvalidConfiguration; only "true", in any case, sets
         * test mode.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, UnityInitParams> {
            val gameId = params[gameIdKey]
            return if (gameId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                // A missing test key becomes the text null through toString, and toBoolean gives
                // false; "True" gives true, "1" false.
                success(UnityInitParams(gameId, params[testKey].toString().toBoolean()))
            }
        }
    }
}
