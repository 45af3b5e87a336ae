/*
 * Registers only DfpMediator with MediationAPI and loads one banner view twice, idling the main
 * looper after each load. Each load must report banner_requested, banner_loaded and
 * banner_impression, giving six events in all. load_number, impression_number and
 * lifecycle_counter count up across the loads of the same view, while lifecycle_id stays the same.
 */
package com.drabenex.xads.mediation

import androidx.appcompat.app.AppCompatActivity
import com.drabenex.xads.mediation.infrastructure.mediators.dfp.DfpMediator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DfpMediatorTest {

    @Test
    fun `a banner reports its waterfall, load and impression numbers and its lifecycle on each load`() {
        // MediationAPI.init suspends, so it is run with runBlocking before any ad is requested.
        runBlocking { MediationAPI.init(listOf(DfpMediator())) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val listener = RecordingListener()
        // "dfp" picks the registered mediator; the map is passed as extras, and the call returns
        // null if no banner can be made.
        val banner = MediationAPI.getMediatedBannerView("dfp-unit", listener, "dfp", mapOf("hb_pb" to "1.00"), activity)!!

        banner.load()
        // The events reach the listener through the main looper, so each load is idled before the
        // next.
        idleMainLooper()
        banner.load()
        idleMainLooper()

        val names = listOf("banner_requested", "banner_loaded", "banner_impression")
        assertEquals(names + names, listener.names)
        // Index 1 is the first banner_loaded.
        val (_, firstLoad) = listener.events[1]
        assertEquals("dfp", firstLoad["mediator"])
        assertEquals("dfp-unit", firstLoad["adunit_id"])
        assertEquals("AdMob", firstLoad["network"])
        assertEquals(listOf("AdMob"), firstLoad["waterfall"])
        assertEquals(1, firstLoad["load_number"])
        assertEquals(1, firstLoad["lifecycle_counter"])
        // Index 5 is the second banner_impression. Its counters are 2, and it shares the first
        // load's lifecycle_id.
        val (_, secondImpression) = listener.events[5]
        assertEquals(2, secondImpression["impression_number"])
        assertEquals(2, secondImpression["lifecycle_counter"])
        assertEquals(firstLoad["lifecycle_id"], secondImpression["lifecycle_id"])
    }
}
