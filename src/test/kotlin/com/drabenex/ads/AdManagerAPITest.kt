/*
 * Tests AdManagerAPI against a MockWebServer. Both XTags and AdManagerAPI are pointed at that
 * server, so each outgoing request takes the next queued MockResponse. The order of enqueue, init
 * and fetch calls in a test decides which request meets which response. One test checks the
 * request parameters, lookups by space name and type, capping rules and ttl after start. The other
 * checks the fallback chain when a fetch fails: first the stored copy, then the default supplier.
 */
package com.drabenex.ads

import com.drabenex.ads.manager.AdManagerConfigurationsDefault
import com.drabenex.ads.manager.HostSupplier
import com.drabenex.ads.manager.di.AdManagerDI
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.AdSpaceType
import com.drabenex.ads.manager.domain.CappingRule
import com.drabenex.tags.XTags
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdManagerAPITest {
    private val server = MockWebServer()
    /**
     * Canned answer with a ttl, two spaces sharing the name "main" but differing in type, an
     * offerwall space, and one capping rule.
     */
    private val answer = """{"ttl": 300,
        "adSpaceConfigurations": [
          {"name": "main", "server": "test", "id": "banner-unit", "type": "banner", "extras": {"aps_banner_sid": "sid-1", "muted": true}},
          {"name": "main", "server": "test", "id": "itt-unit", "type": "interstitial", "extras": {}},
          {"name": "wall", "server": "pollfish_offerwall", "id": "wall-unit", "type": "offerwall", "extras": {}}],
        "cappingRules": [{"triggers": ["interstitial"], "targets": ["interstitial"], "amount": 2, "resetPeriod": 3600}]}"""
    /**
     * Returned by the AdManagerConfigurationsDefault supplier, and expected when a fetch fails
     * with no stored copy.
     */
    private val default = AdManagerConfiguration(
        ttl = 60,
        adSpaceConfigurations = listOf(AdSpaceConfiguration("main", "test", "default-unit", "banner")),
        cappingRules = emptyList()
    )

    @Before
    fun setUp() {
        server.start()
        // The "vip" tag given here under the "admanager" key shows up at the end of the tags query
        // parameter checked below.
        XTags.init(
            XTags.Configuration("app-1", "2.0", "19.25.0", mapOf("admanager" to setOf("vip"))),
            { "user-7" }, { server.url("/").toString() }, OkHttpClient(), RuntimeEnvironment.getApplication()
        )
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun init() = AdManagerAPI.init(
        RuntimeEnvironment.getApplication(),
        object : UserInfoSupplier {
            override val eterAgent = "agent"
            override val tags = setOf("Level_5")
        },
        AppConfiguration(appId = "app-1", isTablet = false),
        object : UserIdSupplier {
            override fun getUserId() = "user-7"
        },
        object : HostSupplier {
            override fun getHost() = server.url("/").toString()
        },
        OkHttpClient(),
        object : AdManagerConfigurationsDefault {
            override fun get(isTablet: Boolean) = default
        }
    )

    @Test
    fun startLoadsTheSpacesThatAreFoundByNameAndType() = runBlocking {
        server.enqueue(MockResponse().setBody(answer))
        init()
        AdManagerAPI.start()

        val request = server.takeRequest()
        assertEquals("/v2/ads", request.requestUrl!!.encodedPath)
        assertEquals("app-1", request.requestUrl!!.queryParameter("gameId"))
        assertEquals("user-7", request.requestUrl!!.queryParameter("userId"))
        assertEquals("false", request.requestUrl!!.queryParameter("isTablet"))
        // Expected order: the user tag lowercased ("Level_5" becomes "level_5"), then aps_dfp,
        // then vip from XTags.
        assertEquals("level_5,aps_dfp,vip", request.requestUrl!!.queryParameter("tags"))
        // The JSON boolean muted: true is expected back as the string "true" in the extras map.
        assertEquals(
            AdManagerAPI.AdConfiguration("banner-unit", "test", mapOf("aps_banner_sid" to "sid-1", "muted" to "true")),
            AdManagerAPI.getAdConfiguration("main", AdSpaceType.EMBEDDED)
        )
        assertEquals("itt-unit", AdManagerAPI.getAdConfiguration("main", AdSpaceType.FULLSCREEN)?.adUnit)
        // The wall space has type offerwall, so neither an EMBEDDED nor a FULLSCREEN lookup
        // matches it.
        assertNull(AdManagerAPI.getAdConfiguration("wall", AdSpaceType.EMBEDDED))
        assertNull(AdManagerAPI.getAdConfiguration("wall", AdSpaceType.FULLSCREEN))
        assertEquals(
            listOf(CappingRule(setOf("interstitial"), setOf("interstitial"), 2, 3600)),
            AdManagerDI.getCappingRulesRepository().findAll()
        )
        // The answer's ttl of 300 is expected as 300_000, that is, in milliseconds.
        assertEquals(300_000L, AdManagerAPI.getConfiguration().ttl)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun failedFetchFallsBackToTheStoredCopyThenToTheDefault() = runBlocking {
        init()
        // No stored copy exists yet, so the 500 response leads to the default configuration.
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(default, AdManagerAPI.getConfiguration())

        // This successful fetch is the one the next failure falls back to.
        server.enqueue(MockResponse().setBody(answer))
        val fetched = AdManagerAPI.getConfiguration()
        assertEquals("banner-unit", fetched.adSpaceConfigurations.first().id)

        // Re-initializing does not drop the stored copy: after another 500, the previously fetched
        // configuration is returned rather than the default.
        init()
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(fetched, AdManagerAPI.getConfiguration())
        assertEquals(3, server.requestCount)
    }
}
