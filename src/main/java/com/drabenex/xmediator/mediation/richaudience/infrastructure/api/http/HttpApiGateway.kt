/*
 * Sends a RequestDto through RichAudienceClient and turns the Retrofit response into a ResponseDto
 * or an exception. The request and the parsed body are logged as JSON at info level. Only status
 * 200 returns a value; 204 becomes NoBidException and every other code becomes HttpException.
 */
package com.drabenex.xmediator.mediation.richaudience.infrastructure.api.http

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.richaudience.infrastructure.api.ApiGateway
import com.drabenex.xmediator.mediation.richaudience.infrastructure.dto.request.RequestDto
import com.drabenex.xmediator.mediation.richaudience.infrastructure.dto.response.ResponseDto
import com.drabenex.xmediator.mediation.richaudience.utils.richAudienceExchange
import com.google.gson.Gson

import retrofit2.HttpException

class HttpApiGateway(private val httpClient: RichAudienceClient) : ApiGateway {

    /**
     * One Gson instance is reused to serialize both the logged request and the logged response.
     */
    private val gson = Gson()

    @Throws(NoBidException::class)
    override suspend fun retrieveBid(requestDto: RequestDto, verbose: Boolean): ResponseDto {
        // The request is logged before the network call, so it still appears when the call fails.
        logRequest(requestDto)
        return httpClient.retrieveBid(requestDto, verbose).let { response ->
            when {
                // isSuccessful is true for every 2xx code, so a 201, for example, falls to the
                // inner else and throws HttpException.
                response.isSuccessful -> when (response.code()) {
                    // The body is logged before the non-null assertion, so a null body is logged
                    // as JSON null and then raises NullPointerException.
                    200 -> response.body().also { logResponse(it) }!!
                    // 204 means the exchange had no bid for this request
                    204 -> throw NoBidException()
                    else -> throw HttpException(response)
                }
                else -> throw HttpException(response)
            }
        }
    }


    private fun logRequest(requestDto: RequestDto) {
        log("Bid request: ${gson.toJson(requestDto)}")
    }

    private fun logResponse(responseDto: ResponseDto?) {
        log("Bid response is: ${gson.toJson(responseDto)}")
    }

    private fun log(message: String) {
        XMediatorLogger.info(category = Category.richAudienceExchange) {
            message
        }
    }

}
