package com.drabenex.xmediator.mediation.ogury

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class SingleInit {

    private var lastInitParams: OguryInitParams? = null

    /**
     * Other params than those of the recorded init give ReInitialization; otherwise true once an
     * init was recorded.
     */
    fun isInitializedFor(params: OguryInitParams): Either<AdapterLoadError, Boolean> =
        if (lastInitParams != null && lastInitParams != params) {
            AdapterLoadError.ReInitialization.error()
        } else {
            (lastInitParams != null).success()
        }

    fun wasInitializedWith(params: OguryInitParams) {
        lastInitParams = params
    }
}
