/*
 * Defines the ads_metrics preferences DataStore and a typed Gson wrapper over one of its keys: get
 * decodes the current snapshot, and put re-encodes the value and replaces the stored string.
 */
package com.drabenex.ads.metrics.infrastructure.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.drabenex.ads.metrics.infrastructure.MetricsDataStoreGetCollector
import com.google.gson.Gson
import kotlinx.coroutines.flow.take

/**
 * A top-level delegate, so each process keeps one DataStore for the ads_metrics file.
 */
internal val Context.metricsDataStore: DataStore<Preferences> by preferencesDataStore(name = "ads_metrics")

/**
 * One value kept as JSON under [key] of a preferences DataStore; null while nothing is kept.
 */
class StoreWrapper<T>(
    private val dataStore: DataStore<Preferences>,
    private val key: String,
    private val type: Class<T>,
    private val gson: Gson = Gson()
) {
    suspend fun get(): T? {
        var value: String? = null
        // take(1) stops after the current snapshot; the data flow never completes, so without it
        // get would never return.
        dataStore.data.take(1).collect(MetricsDataStoreGetCollector({ value = it }, key))
        return value?.let { gson.fromJson(it, type) }
    }

    suspend fun put(value: T) {
        dataStore.edit { it[stringPreferencesKey(key)] = gson.toJson(value) }
    }
}
