/*
 * Asks the server for gzip on every request and, when the response says its body is gzip-encoded,
 * replaces that body with the decompressed text. The rest of the chain then gets a plain response
 * with headers that match it.
 */
package com.drabenex.ads.metrics.infrastructure.config

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import okio.buffer
import okio.gzip

class GzipResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().apply {
            // The header is set here, so the gzip-encoded body reaches this interceptor and is
            // decompressed below.
            addHeader("Accept-Encoding", "gzip")
        }.build()

        val response = chain.proceed(request)

        return if (response.isGzipped()) response.unzip() else response
    }

    private fun Response.unzip(): Response {
        // A response without a body is returned unchanged.
        val responseBody = body ?: return this
        val source = responseBody.source()
        val unzippedSource = source.gzip().buffer()
        // Reads the whole decompressed body into memory as one UTF-8 string.
        val bodyString = unzippedSource.readUtf8()

        val newBody = bodyString.toResponseBody(responseBody.contentType())
        // Both headers describe the compressed bytes, so they are dropped to match the new plain
        // body.
        val newHeaders = headers.newBuilder()
            .removeAll("Content-Encoding")
            .removeAll("Content-Length")
            .build()

        return this.newBuilder()
            .headers(newHeaders)
            .body(newBody)
            .message(message)
            .build()
    }

    /**
     * Only the exact value "gzip" counts, so a header such as "gzip, br" leaves the response
     * untouched.
     */
    private fun Response.isGzipped() = header("Content-Encoding") != null && header("Content-Encoding") == "gzip"

}
