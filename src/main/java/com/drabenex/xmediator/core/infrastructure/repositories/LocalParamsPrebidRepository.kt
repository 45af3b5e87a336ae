package com.drabenex.xmediator.core.infrastructure.repositories

/**
 * Keeps the device-side params of the latest client bid and hands them on with the bid.
 */
internal object LocalParamsPrebidRepository {
    @Volatile
    var localParams: Map<String, Any> = emptyMap()
        private set

    fun store(localParams: Map<String, Any>): Map<String, Any> {
        this.localParams = localParams
        return localParams
    }
}
