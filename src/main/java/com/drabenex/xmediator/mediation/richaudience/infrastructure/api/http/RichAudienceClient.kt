/*
 * Retrofit interface for the exchange's bid endpoint.
 */
package com.drabenex.xmediator.mediation.richaudience.infrastructure.api.http

import com.drabenex.xmediator.mediation.richaudience.infrastructure.dto.request.RequestDto
import com.drabenex.xmediator.mediation.richaudience.infrastructure.dto.response.ResponseDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The exchange: 200 with a bid, 204 without one.
 */
interface RichAudienceClient {
    /**
     * POSTs the RequestDto as the body to bid, relative to the base URL, with verbose as a query
     * flag. The raw Response keeps the status code for the caller.
     */
    @POST("bid")
    suspend fun retrieveBid(@Body requestDto: RequestDto, @Query("verbose") verbose: Boolean): Response<ResponseDto>
}
