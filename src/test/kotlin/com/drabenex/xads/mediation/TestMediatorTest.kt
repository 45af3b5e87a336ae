/*
 * Exercises TestMediator through MediationAPI. A test interstitial starts TestActivity, and its
 * close button reports impression at once and close a little later. A loaded test rewarded ad is
 * ready without any idling. Asking for a mediator that was not registered gives null.
 */
package com.drabenex.xads.mediation

import androidx.appcompat.app.AppCompatActivity
import com.drabenex.xads.mediation.infrastructure.mediators.test.TestMediator
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestMediatorTest {

    @Test
    fun `a test interstitial shows the test screen, whose close button reports impression, then close`() {
        runBlocking { MediationAPI.init(listOf(TestMediator())) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val listener = RecordingListener()

        val interstitial = MediationAPI.getInterstitial("test-unit", TestMediator.Name, activity)!!
        // No idle happens before the assert, so "loaded" must be reported inside load itself.
        interstitial.load(listener)
        interstitial.show(listener)
        // show started the test screen from the activity, and this builds that screen.
        val screen = startedTestActivity(activity)
        screen.findViewById<android.view.View>(R.id.close_button)!!.performClick()

        // The click reports impression straight away, and no requested or show events come from
        // this mediator.
        assertEquals(listOf("loaded", "impression"), listener.names)
        assertTrue(screen.isFinishing)
        // close is posted with a delay, so the clock must move forward before it reaches the
        // listener.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("loaded", "impression", "close"), listener.names)
    }

    @Test
    fun `a loaded test rewarded ad is ready`() {
        runBlocking { MediationAPI.init(listOf(TestMediator())) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        val rewarded = MediationAPI.getRewarded("test-unit", TestMediator.Name, activity)!!
        rewarded.load(RecordingListener())
        // This passes with no looper idling, so loading the test rewarded ad completes
        // synchronously.
        assertTrue(rewarded.isReady())
    }

    @Test
    fun `a mediator that is not registered gives no ad`() {
        runBlocking { MediationAPI.init(listOf(TestMediator())) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        // Only TestMediator was registered, so "dfp" gives no rewarded ad.
        assertNull(MediationAPI.getRewarded("unit", "dfp", activity))
    }
}
