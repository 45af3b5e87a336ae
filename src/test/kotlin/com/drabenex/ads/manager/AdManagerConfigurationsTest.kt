/*
 * Tests two pieces of the configuration chain. CachedAdManagerConfigurations refetches from its
 * delegate only once the fetched ttl has passed, measured by an injected clock.
 * SimpleStoreAdManagerConfiguration returns null when the stored text fails to parse.
 */
package com.drabenex.ads.manager

import com.drabenex.ads.core.capping.infrastructure.SharedPreferencesStore
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdManagerConfigurations
import com.drabenex.ads.manager.domain.CachedAdManagerConfigurations
import com.drabenex.ads.manager.infrastructure.SimpleStoreAdManagerConfiguration
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdManagerConfigurationsTest {

    @Test
    fun cacheRefetchesOnlyOnceTheAnswersTtlHasPassed() = runBlocking {
        var fetches = 0
        var now = 5_000L
        val cached = CachedAdManagerConfigurations(object : AdManagerConfigurations {
            override suspend fun get(): AdManagerConfiguration {
                fetches++
                return AdManagerConfiguration(ttl = 1_000, adSpaceConfigurations = emptyList(), cappingRules = emptyList())
            }
        }, { now })

        // The first get at 5_000 fetches. With ttl 1_000, 5_999 reuses the cached answer and 6_000
        // refetches, so the boundary counts as expired.
        cached.get()
        now = 5_999
        cached.get()
        assertEquals(1, fetches)
        now = 6_000
        cached.get()
        assertEquals(2, fetches)
    }

    @Test
    fun storedCopyThatIsNotJsonReadsAsNone() = runBlocking {
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("admanager", 0)
        // Written synchronously under the key the store reads, so get sees unparseable text.
        preferences.edit().putString("admanager_config", "not json").commit()

        assertNull(SimpleStoreAdManagerConfiguration(Gson(), SharedPreferencesStore(preferences)).get())
    }
}
