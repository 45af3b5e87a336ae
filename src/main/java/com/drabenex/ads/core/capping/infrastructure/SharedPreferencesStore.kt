/*
 * Each write replaces the key's string.
 */
package com.drabenex.ads.core.capping.infrastructure

import android.content.SharedPreferences
import com.drabenex.ads.manager.domain.SimpleStore

/**
 * A SimpleStore over SharedPreferences.
 */
class SharedPreferencesStore(private val preferences: SharedPreferences) : SimpleStore {

    override fun get(key: String): String? = preferences.getString(key, null)

    override fun set(key: String, value: String) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply()
    }
}
