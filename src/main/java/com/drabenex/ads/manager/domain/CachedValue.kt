/*
 * Loads a value through a suspending provider and reuses it until ttl has passed since the last
 * successful load, as measured by the injected clock.
 */
package com.drabenex.ads.manager.domain

class CachedValue<T>(
    initialTtl: Long,
    private val currentTimeProvider: () -> Long,
    private val valueProvider: suspend () -> T
) {
    var value: T? = null

    var ttl = initialTtl
        set(value) {
            // Non-positive assignments are ignored, so ttl stays positive, as the init check
            // requires.
            if (value <= 0) return
            field = value
        }

    private var lastUpdate: Long = 0

    init {
        if (initialTtl <= 0) throw IllegalArgumentException("TTL must be positive")
    }

    // A failed refresh keeps serving the previous value; it only throws when nothing is cached yet.
    suspend fun get(): T {
        val currentTime = currentTimeProvider()

        if (value == null || value != null && isExpired(currentTime))
            runCatching { valueProvider() }
                .onSuccess {
                    value = it
                    lastUpdate = currentTime
                }
                .onFailure { throwable -> if (value == null) throw throwable }

        return value!!
    }

    /**
     * Loaded at 1000 with ttl 500, a call at 1500 reloads but one at 1499 does not.
     */
    private fun isExpired(currentTime: Long) = currentTime >= lastUpdate + ttl
}
