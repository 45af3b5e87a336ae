/*
 * Turns a stream of Preferences snapshots into a stream of one string setting by forwarding the
 * value stored under the given key to the wrapped collector.
 */
package com.drabenex.ads.metrics.infrastructure

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.FlowCollector

internal class MetricsDataStoreGetCollector(private val collector: FlowCollector<String?>, private val key: String) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A snapshot with no string under the key is forwarded as null.
        collector.emit(value[stringPreferencesKey(key)])
    }
}
