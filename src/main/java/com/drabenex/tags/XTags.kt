/*
 * Holds tag categories in memory. They are seeded from the configuration's defaults at init and
 * replaced as a whole by a fetch from the tags host. init must run before updateTags can fetch,
 * and reads made before init see an empty map. Each update swaps the map reference at once, so a
 * reader sees either the old map or the new one.
 */
package com.drabenex.tags

import android.app.Application
import com.drabenex.xads.logger.AdsLogger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The remote tag store: each category maps to a set of tag names. Until the tags host answers,
 * the configuration's default tags are the tags; a failed update keeps what was there.
 */
object XTags {
    private const val TAG = "XTags"

    data class CategoryName(val categoryName: String)

    data class TagName(val tagName: String)

    data class Configuration(
        val appId: String,
        val appVersion: String,
        val xAdsVersion: String,
        val tags: Map<String, Set<String>>
    )

    private lateinit var configuration: Configuration
    private lateinit var userIdSupplier: () -> String
    private lateinit var hostSupplier: () -> String
    private lateinit var httpClient: OkHttpClient

    /**
     * Volatile so that a map written after the IO fetch is visible to readers on other threads.
     */
    @Volatile
    private var tags: Map<String, Set<String>> = emptyMap()

    private val tagsType = object : TypeToken<Map<String, Set<String>>>() {}.type

    fun init(
        configuration: Configuration,
        userIdSupplier: () -> String,
        hostSupplier: () -> String,
        httpClient: OkHttpClient,
        application: Application
    ) {
        this.configuration = configuration
        this.userIdSupplier = userIdSupplier
        this.hostSupplier = hostSupplier
        this.httpClient = httpClient
        tags = configuration.tags
    }

    /**
     * Asks the tags host for this app, version, SDK version and user, and replaces the tags with
     * its answer. Does nothing before [init].
     */
    suspend fun updateTags() {
        if (!::configuration.isInitialized) return
        try {
            // The assignment happens only when the fetch returns. Any exception, an HTTP failure
            // included, leaves the previous tags in place.
            tags = withContext(Dispatchers.IO) { fetchTags() }
        } catch (e: Exception) {
            AdsLogger.error(TAG, "Tags update failed, keeping the current tags", e)
        }
    }

    fun contains(tagCategory: CategoryName, tagName: TagName): Boolean =
        getTagsFor(tagCategory).contains(tagName.tagName)

    /**
     * An unknown category gives an empty set, so contains answers false instead of failing.
     */
    fun getTagsFor(category: CategoryName): Set<String> = tags[category.categoryName] ?: emptySet()

    fun allTags(): Map<String, Set<String>> = tags

    private fun fetchTags(): Map<String, Set<String>> {
        val url = hostSupplier().toHttpUrl().newBuilder()
            .addPathSegment("tags")
            .addQueryParameter("appId", configuration.appId)
            .addQueryParameter("appVersion", configuration.appVersion)
            .addQueryParameter("xadsVersion", configuration.xAdsVersion)
            .addQueryParameter("userId", userIdSupplier())
            .build()
        // use closes the response on every path, including a failed check and a failed parse.
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "Tags host answered ${response.code}" }
            // Gson gives null for an empty body, which is turned into an error so that the current
            // tags stay.
            return Gson().fromJson(response.body!!.string(), tagsType)
                ?: throw IllegalStateException("Tags host answered no tags")
        }
    }
}
