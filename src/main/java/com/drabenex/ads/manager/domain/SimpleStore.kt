package com.drabenex.ads.manager.domain

/**
 * A string key-value store.
 */
interface SimpleStore {
    fun get(key: String): String?

    fun set(key: String, value: String)
}
