package com.drabenex.ads.core.utils

import kotlin.reflect.KProperty

/**
 * A property delegate that asks the supplier again only once the last value is older than
 * ttlMillis.
 */
class CachedProperty<T>(private val ttlMillis: Long, private val supplier: () -> T) {

    private var value: T? = null
    private var expiresAt = 0L

    @Synchronized
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val now = System.currentTimeMillis()
        if (value == null || now >= expiresAt) {
            value = supplier()
            expiresAt = now + ttlMillis
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }
}
