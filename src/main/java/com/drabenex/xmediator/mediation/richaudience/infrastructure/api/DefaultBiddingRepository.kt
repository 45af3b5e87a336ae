/*
 * Fetches a bid from the exchange for one Request and turns every outcome into an Either. The
 * request is mapped to a RequestDto and sent through the ApiGateway. On success the response is
 * converted to an RaExchangeBid. Each failure is logged as a warning with the slot's bidID and
 * mapped to a RequestFailed error with its own code.
 */
package com.drabenex.xmediator.mediation.richaudience.infrastructure.api

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.richaudience.domain.Request
import com.drabenex.xmediator.mediation.richaudience.domain.entities.response.RaExchangeBid
import com.drabenex.xmediator.mediation.richaudience.domain.repositories.BiddingRepository
import com.drabenex.xmediator.mediation.richaudience.infrastructure.api.http.NoBidException
import com.drabenex.xmediator.mediation.richaudience.infrastructure.dto.request.RequestDto
import com.drabenex.xmediator.mediation.richaudience.utils.richAudienceExchange

import retrofit2.HttpException

/**
 * The gateway defaults to the one built by HttpApiGatewayFactory, but any other ApiGateway can be
 * passed in.
 */
class DefaultBiddingRepository(
    private val httpApiGateway: ApiGateway = HttpApiGatewayFactory.createGateway(),
) : BiddingRepository {

    override suspend fun getBid(request: Request): Either<AdapterLoadError, RaExchangeBid> {
        return try {
            val requestDto = RequestDto.fromModel(request)
            // The verbose flag is always true here. HttpApiGateway throws NoBidException on a 204
            // and HttpException on any other code except 200, so only a 200 body reaches the
            // conversion.
            val responseDto = httpApiGateway.retrieveBid(requestDto, true)
            success(responseDto.toRaExchangeBid())
        } catch (e: NoBidException) {
            log("NoBidException: ${request.bidSlot.bidID} - no bid")
            // A no-bid is reported as code 1 with the message no_bid, which keeps it apart from
            // transport errors.
            error(AdapterLoadError.RequestFailed(errorCode = 1, errorMessage = "no_bid"))
        } catch (e: HttpException) {
            log("HttpException: ${request.bidSlot.bidID} - ${e.code()} | ${e.message}")
            // The HTTP status becomes errorCode, so a 404 gives code 404. The description is the
            // status message from message(), while the log line above uses the Throwable message.
            error(
                AdapterLoadError.RequestFailed(
                    errorCode = e.code(),
                    errorMessage = "HttpException",
                    description = e.message()
                )
            )
        } catch (e: Exception) {
            log("Exception: ${request.bidSlot.bidID} - ${e.message}")
            // Any other failure, such as a DTO mapping or conversion error, becomes code 0 with
            // the exception's message, which may be null.
            error(
                AdapterLoadError.RequestFailed(
                    errorCode = 0,
                    errorMessage = "exception",
                    description = e.message
                )
            )
        }
    }

    private fun log(message: String) {
        XMediatorLogger.warning(category = Category.richAudienceExchange) {
            message
        }
    }

}
