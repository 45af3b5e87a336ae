/*
 * Checks that XTags serves the tags given in its configuration until a host reply replaces them.
 * Each test gets a fresh MockWebServer, and setUp initializes XTags with a host supplier pointing
 * at it, so every test starts with "toggles" holding only "capping_disabled". updateTags is a
 * suspend call, awaited inside runBlocking, so its request and any change to the tags are finished
 * before the asserts run. A good JSON reply replaces the whole map. A 500 or an unparsable body
 * leaves the map as it was.
 */
package com.drabenex.tags

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XTagsTest {
    /**
     * JUnit 4 builds a new instance for each test, so each test gets its own server and request
     * queue.
     */
    private val server = MockWebServer()
    private val toggles = XTags.CategoryName("toggles")

    @Before
    fun setUp() {
        // The server is started before XTags.init, so the URL the host supplier returns is this
        // server's bound port.
        server.start()
        XTags.init(
            configuration = XTags.Configuration(
                appId = "app-1",
                appVersion = "2.0",
                xAdsVersion = "19.25.0",
                tags = mapOf("toggles" to setOf("capping_disabled"))
            ),
            userIdSupplier = { "user-7" },
            hostSupplier = { server.url("/").toString() },
            httpClient = OkHttpClient(),
            application = RuntimeEnvironment.getApplication()
        )
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun defaultTagsHoldUntilTheHostAnswersThenItsAnswerReplacesThem() = runBlocking {
        assertTrue(XTags.contains(toggles, XTags.TagName("capping_disabled")))

        // The body maps each category name to an array of tag names.
        server.enqueue(MockResponse().setBody("""{"toggles":["xads_init_refactor_enabled"],"admanager":["vip"]}"""))
        XTags.updateTags()

        // updateTags has already returned, so the request is queued and takeRequest returns at
        // once.
        val request = server.takeRequest()
        assertEquals("/tags", request.requestUrl!!.encodedPath)
        assertEquals("app-1", request.requestUrl!!.queryParameter("appId"))
        assertEquals("2.0", request.requestUrl!!.queryParameter("appVersion"))
        assertEquals("19.25.0", request.requestUrl!!.queryParameter("xadsVersion"))
        assertEquals("user-7", request.requestUrl!!.queryParameter("userId"))
        // The reply replaces the defaults rather than merging with them, so the configured
        // "capping_disabled" is gone.
        assertFalse(XTags.contains(toggles, XTags.TagName("capping_disabled")))
        assertTrue(XTags.contains(toggles, XTags.TagName("xads_init_refactor_enabled")))
        assertEquals(setOf("vip"), XTags.getTagsFor(XTags.CategoryName("admanager")))
        // "admanager" was not in the configuration, so its key shows that new categories from the
        // reply are added.
        assertEquals(setOf("toggles", "admanager"), XTags.allTags().keys)
    }

    @Test
    fun failedUpdatesKeepTheTagsItHad() = runBlocking {
        // Both a server error and a body that is not JSON must leave the configured defaults in
        // place.
        server.enqueue(MockResponse().setResponseCode(500))
        XTags.updateTags()
        server.enqueue(MockResponse().setBody("not json"))
        XTags.updateTags()

        assertEquals(mapOf("toggles" to setOf("capping_disabled")), XTags.allTags())
    }

    @Test
    fun unknownCategoryIsEmpty() {
        // An unknown category gives an empty set, not null or an exception, so contains is simply
        // false.
        assertEquals(emptySet<String>(), XTags.getTagsFor(XTags.CategoryName("unknown")))
        assertFalse(XTags.contains(XTags.CategoryName("unknown"), XTags.TagName("capping_disabled")))
    }
}
