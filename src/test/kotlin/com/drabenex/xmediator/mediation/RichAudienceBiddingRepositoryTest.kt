/*
 * Tests DefaultBiddingRepository against a MockWebServer. HttpApiGatewayFactory.host is a static
 * setting pointed at the server before the repository is built. Three queued responses answer
 * three getBid calls in order: a bid, no bid and a server error. The first recorded request is
 * then checked for its path and JSON body.
 */
package com.drabenex.xmediator.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.richaudience.domain.Request
import com.drabenex.xmediator.mediation.richaudience.domain.entities.request.Regulations
import com.drabenex.xmediator.mediation.richaudience.domain.entities.response.RaExchangeBid
import com.drabenex.xmediator.mediation.richaudience.infrastructure.api.DefaultBiddingRepository
import com.drabenex.xmediator.mediation.richaudience.infrastructure.api.HttpApiGatewayFactory
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RichAudienceBiddingRepositoryTest {
    /**
     * Started when the test instance is made, so url() gives a live address right away.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun aBidIsReturnedWhileNoBidAndServerErrorsBecomeRequestFailures() = runBlocking {
        // Set before the repository is built. It is static, so it keeps this value for later code
        // in the same process.
        HttpApiGatewayFactory.host = server.url("/").toString()
        server.enqueue(MockResponse().setBody("""{"cpm": 1.5, "adm": "<div>ad</div>"}"""))
        // A 204 has no body and stands for no bid.
        server.enqueue(MockResponse().setResponseCode(204))
        server.enqueue(MockResponse().setResponseCode(500))
        val repository = DefaultBiddingRepository()
        // The slot id and idfa below must appear in the request body.
        val request = Request(BidSlot("slot-1"), "idfa-1", Regulations(cal = 0, cpp = "1-N-", eea = 1, gdpr = null))

        // The JSON cpm and adm map straight onto RaExchangeBid.
        assertEquals(Either.Success(RaExchangeBid(1.5, "<div>ad</div>")), repository.getBid(request))
        // No bid gives code 1 with "no_bid", not the HTTP status 204.
        assertEquals(Either.Error(AdapterLoadError.RequestFailed(1, "no_bid")), repository.getBid(request))
        // A 500 keeps its status, the exception name and the response's reason phrase.
        assertEquals(Either.Error(AdapterLoadError.RequestFailed(500, "HttpException", "Server Error")), repository.getBid(request))
        // This takes the first of the three requests. All three were made from the same Request.
        val sent = server.takeRequest()
        assertEquals("/bid?verbose=true", sent.path)
        val body = sent.body.readUtf8()
        // The body must hold pid from the slot id, the idfa, and eea as a number. The body is the
        // failure message.
        assertTrue(body, "\"pid\":\"slot-1\"" in body && "\"idfa\":\"idfa-1\"" in body && "\"eea\":1" in body)
    }
}
