/*
 * Builds the SharedPreferences-backed SimpleStore that holds ad capping data, opening a private
 * preferences file under the given name.
 */
package com.drabenex.ads.unity

import android.app.Application
import com.drabenex.ads.core.capping.domain.DefaultAdDisplayMetricsRepository
import com.drabenex.ads.core.capping.domain.SimpleStore
import com.drabenex.ads.core.capping.infrastructure.AdDisplayMetricsJsonCodec
import com.drabenex.ads.core.capping.infrastructure.SharedPreferencesStore

class CappingStoreBuilder(
    private val application: Application,
    private val cappingSharedPreferencesName: String
) {
    init {
        val store = SharedPreferencesStore(
            application.getSharedPreferences(
                cappingSharedPreferencesName,
                Application.MODE_PRIVATE
            )
        )
        DefaultAdDisplayMetricsRepository(
            store, AdDisplayMetricsJsonCodec()
        )
    }

    /**
     * Each call wraps a new store around the same named private preferences file, so stores built
     * by one builder share the same stored data.
     */
    fun build(): SimpleStore =
        SharedPreferencesStore(
            application.getSharedPreferences(
                cappingSharedPreferencesName,
                Application.MODE_PRIVATE
            )
        )
}
