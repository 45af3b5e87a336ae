/*
 * Posts JSON bodies to named paths under the mediation host and maps the JSON answer onto the
 * requested type with Gson; both public calls put the api key in the body.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.Waterfall
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The mediation backend at [host]: the session configuration for the app key, and the waterfall
 * of a placement. Blocking; a failed call throws.
 */
internal class MediationApi(
    private val host: String?,
    private val apiKey: String,
    private val httpClient: OkHttpClient
) {
    private val gson = Gson()

    fun init(settings: InitSettings): SessionParamsRepository =
        post("init", mapOf("apiKey" to apiKey, "settings" to settings), SessionParamsRepository::class.java)

    fun waterfall(placementId: String): Waterfall =
        post("waterfall", mapOf("apiKey" to apiKey, "placementId" to placementId), Waterfall::class.java)

    private fun <T> post(path: String, body: Any, type: Class<T>): T {
        // A null host throws here, before any request is made; the path is appended as one more
        // segment after the host's own path.
        val url = checkNotNull(host) { "No mediation host set" }.toHttpUrl().newBuilder().addPathSegment(path).build()
        val request = Request.Builder()
            .url(url)
            .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
            .build()
        // execute blocks the calling thread; use closes the response on every path, including the
        // failed checks.
        httpClient.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "Mediation backend answered ${response.code}" }
            // A non-2xx status throws before the body is read; Gson returns null for an empty
            // body, which the check turns into an exception.
            return checkNotNull(gson.fromJson(response.body!!.string(), type)) { "Mediation backend answered nothing" }
        }
    }
}
