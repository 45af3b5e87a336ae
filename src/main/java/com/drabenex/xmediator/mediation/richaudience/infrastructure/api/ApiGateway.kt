/*
 * Defines the bid gateway and a factory for its HTTP form. Retrofit, using the Gson converter,
 * sends RequestDto to the configured host, and HttpApiGateway wraps the resulting
 * RichAudienceClient.
 */
package com.drabenex.xmediator.mediation.richaudience.infrastructure.api

import com.drabenex.xmediator.mediation.richaudience.infrastructure.api.http.HttpApiGateway
import com.drabenex.xmediator.mediation.richaudience.infrastructure.api.http.RichAudienceClient
import com.drabenex.xmediator.mediation.richaudience.infrastructure.dto.request.RequestDto
import com.drabenex.xmediator.mediation.richaudience.infrastructure.dto.response.ResponseDto
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

interface ApiGateway {
    suspend fun retrieveBid(requestDto: RequestDto, verbose: Boolean): ResponseDto
}

object HttpApiGatewayFactory {
    /**
     * The exchange's base URL, ending in "/"; set before a gateway is created.
     */
    @Volatile
    var host: String? = null

    /**
     * Throws IllegalStateException while host is unset; each call builds a new Retrofit instance
     * and gateway.
     */
    fun createGateway(): ApiGateway = HttpApiGateway(
        Retrofit.Builder()
            .baseUrl(checkNotNull(host) { "No RichAudience exchange host set" })
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RichAudienceClient::class.java)
    )
}
