/*
 * One shared OkHttp client, built on first use.
 */
package com.drabenex.builder.infrastructure

import okhttp3.OkHttpClient

object DefaultHttpClient {
    val client: OkHttpClient by lazy { OkHttpClient() }
}
