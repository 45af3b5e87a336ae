/*
 * Turns a partner's class name into a shared MediationNetworkWrapper. The network is created by
 * reflection the first time, and the same wrapper is handed back on later calls. Every wrapper
 * shares one stats repository, consent repository and clock.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Creates each network from its class name, with no arguments, and keeps one wrapper per class.
 * A class that is missing or is no InitializableNetwork gives InvalidConfiguration.
 */
internal class CachingMediationNetworkWrapperProvider(
    private val statsRepository: StatsRepository,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider
) {
    /**
     * computeIfAbsent is atomic for a ConcurrentHashMap, and a creation that throws stores
     * nothing, so a later get tries the class again.
     */
    private val wrappers = ConcurrentHashMap<String, MediationNetworkWrapper>()

    fun get(classname: String): Either<AdapterLoadError, MediationNetworkWrapper> = try {
        success(wrappers.computeIfAbsent(classname) {
            MediationNetworkWrapper(
                Class.forName(classname).getDeclaredConstructor().newInstance() as InitializableNetwork,
                CoroutineDispatchers(),
                statsRepository,
                consentRepository,
                timeProvider
            )
        })
    } catch (e: Exception) {
        // The exception survives only in this log; the caller sees InvalidConfiguration. The
        // error() here is the Either one imported above, not Kotlin's throwing error().
        XMediatorLogger.error { "Network $classname can't be created: $e" }
        error(AdapterLoadError.InvalidConfiguration)
    }
}
