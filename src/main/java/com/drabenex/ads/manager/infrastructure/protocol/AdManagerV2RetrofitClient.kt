/*
 * Retrofit interface for GET v2/ads, resolved against the base URL. The game id, user id, tablet
 * flag and tags go as query parameters, and the reply is parsed into the configuration
 * representation.
 */
package com.drabenex.ads.manager.infrastructure.protocol

import retrofit2.http.GET
import retrofit2.http.Query

interface AdManagerV2RetrofitClient {
    @GET("v2/ads")
    suspend fun getAds(
        @Query("gameId") gameId: String,
        @Query("userId") userId: String,
        @Query("isTablet") isTablet: Boolean,
        @Query("tags") tags: String
    ): AdManagerConfigurationRepresentation
}
