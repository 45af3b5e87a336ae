/*
 * Checks how EcpmMatchProcessor.matchEcpms pairs an API list of network names and eCPMs with a
 * waterfall of adapter class names. The match helper keeps only each result's ecpm. The cases are
 * tied eCPMs, a trailing adapter absent from the API that is interpolated or takes an in-range
 * prebid, a gap in the middle that stays null, a zero eCPM, and state kept by one processor across
 * calls.
 */
package com.drabenex.ads.metrics

import com.drabenex.ads.metrics.domain.ecpm.model.Network
import com.drabenex.ads.metrics.domain.ecpm.service.EcpmMatchProcessor
import org.junit.Assert.assertEquals
import org.junit.Test

class EcpmMatchProcessorTest {
    private val facebook = "com.google.ads.mediation.facebook.FacebookMediationAdapter"
    private val appLovin = "com.google.ads.mediation.applovin.AppLovinMediationAdapter"
    private val unity = "com.google.ads.mediation.unity.UnityAdapter"
    private val admob = "com.google.ads.mediation.admob.AdMobAdapter"

    /**
     * Each call builds a fresh processor, so nothing from an earlier call can leak in; the prebid
     * defaults to null.
     */
    private fun match(api: List<Network>, dfp: List<String>, prebid: Float? = null) =
        EcpmMatchProcessor().matchEcpms(api, dfp, prebid).map { it.ecpm }

    @Test
    fun networksOfATieGroupTakeTheTiedEcpmInAnyOrder() {
        val api = listOf(Network("Facebook", 5f), Network("AppLovin", 3f), Network("Unity", 3f), Network("AdMob", 1f))

        // The second and third networks tie at 3, so the waterfall may list their adapters in
        // either order and both still get 3.
        assertEquals(listOf(5f, 3f, 3f, 1f), match(api, listOf(facebook, unity, appLovin, admob)))
    }

    @Test
    fun aLastNetworkMissingFromTheApiIsInterpolatedOrTakesThePrebidInRange() {
        val api = listOf(Network("Facebook", 4f), Network("AdMob", 2f))
        val dfp = listOf(facebook, "com.google.ads.mediation.prebid.PrebidAdapter")

        // The prebid adapter is last and has no API entry. With no prebid it gets the midpoint (4
        // + 2) / 2 = 3. A prebid of 3.5 lies between 2 and 4 and is used as is. A prebid of 5 is
        // above the previous eCPM of 4, so the result falls back to 3.
        assertEquals(listOf(4f, 3f), match(api, dfp))
        assertEquals(listOf(4f, 3.5f), match(api, dfp, prebid = 3.5f))
        assertEquals(listOf(4f, 3f), match(api, dfp, prebid = 5f))
    }

    @Test
    fun aNetworkMissingFromTheApiInTheMiddleGetsNoEcpm() {
        val api = listOf(Network("Facebook", 4f), Network("AdMob", 2f))

        // Only a missing trailing adapter is filled; the missing adapter between the two known
        // ones yields null.
        assertEquals(listOf(4f, null, 2f), match(api, listOf(facebook, unity, admob)))
    }

    @Test
    fun aFirstNetworkWithoutEcpmIsMatched() {
        assertEquals(listOf(0f), match(listOf(Network("Facebook", 0f)), listOf(facebook)))
    }

    @Test
    fun tieGroupsOfAnEarlierWaterfallDoNotReachTheNextOne() {
        val processor = EcpmMatchProcessor()
        // The first call puts Unity in a tie at 3. The second call expects Unity to take its own 1
        // rather than that tie. AdMob, placed last after the lower eCPM, is expected to get 1.5
        // rather than its API value of 2.
        processor.matchEcpms(listOf(Network("Facebook", 5f), Network("AppLovin", 3f), Network("Unity", 3f)), listOf(facebook))
        val api = listOf(Network("Facebook", 5f), Network("AdMob", 2f), Network("Unity", 1f))

        assertEquals(listOf(5f, 1f, 1.5f), processor.matchEcpms(api, listOf(facebook, unity, admob)).map { it.ecpm })
    }
}
