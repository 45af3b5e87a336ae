package com.drabenex.ads.manager.infrastructure

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted Preferences snapshot to the string stored under the given key.
class AdManagerDataStoreKeyCollector(
    private val collector: FlowCollector<String?>,
    private val key: String,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An absent key emits null rather than being skipped, so every snapshot yields exactly one
        // emission.
        collector.emit(value[stringPreferencesKey(key)])
    }
}
