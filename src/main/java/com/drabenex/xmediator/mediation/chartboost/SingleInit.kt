/*
 * Remembers the Chartboost init params last recorded, so that a later initialization with
 * different credentials is refused.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class SingleInit {

    private var lastInitParams: ChartboostInitParams? = null

    /**
     * If nothing has been recorded, this gives success(false). The same appId and appSignature
     * give success(true), and a different appId or appSignature gives ReInitialization. No other
     * fields are compared.
     */
    fun isInitializedFor(params: ChartboostInitParams): Either<AdapterLoadError, Boolean> =
        if (lastInitParams != null && (lastInitParams?.appId != params.appId || lastInitParams?.appSignature != params.appSignature)) {
            AdapterLoadError.ReInitialization.error()
        } else {
            (lastInitParams != null).success()
        }

    /**
     * Callers record params here after initializing, which later isInitializedFor checks rely on.
     */
    fun wasInitializedWith(params: ChartboostInitParams) {
        lastInitParams = params
    }
}
