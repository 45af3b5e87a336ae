/*
 * Remembers the HyprMX init params last recorded through wasInitializedWith. It uses them to
 * reject a request for a different distributor id and otherwise reports whether the SDK has
 * finished initializing. The distributor check only applies after wasInitializedWith has been
 * called.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXState

internal class SingleInit {

    var lastInitParams: HyprMXInitParams? = null
        private set

    fun isInitializedFor(params: HyprMXInitParams): Either<AdapterLoadError, Boolean> =
        lastInitParams?.let {
            // Only distributorId is compared, so differing consent or do-not-sell values never
            // cause ReInitialization.
            if (it.distributorId != params.distributorId) {
                error(AdapterLoadError.ReInitialization)
            } else {
                success(HyprMX.getInitializationState() == HyprMXState.INITIALIZATION_COMPLETE)
            }
        } ?: success(HyprMX.getInitializationState() == HyprMXState.INITIALIZATION_COMPLETE)

    fun wasInitializedWith(params: HyprMXInitParams) {
        lastInitParams = params
    }
}
