/*
 * Registers PollfishMediator in debug mode and runs one survey through MediationAPI.getSurvey.
 * Loading reports requested, then loaded with the survey's properties, and leaves the survey
 * ready. Showing adds show, impression and close, after which the survey is no longer ready.
 */
package com.drabenex.xads.mediation

import androidx.appcompat.app.AppCompatActivity
import com.drabenex.xads.mediation.infrastructure.mediators.pollfish.PollfishMediator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PollfishMediatorTest {

    @Test
    fun `a survey loads, shows and reports its completion with the survey's properties`() {
        runBlocking { MediationAPI.init(listOf(PollfishMediator(isDebug = true))) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val listener = RecordingListener()

        val survey = MediationAPI.getSurvey("pollfish-key", "pollfish", activity)!!
        // The load listener's events arrive on the main looper, hence the idle that follows.
        survey.load(listener)
        idleMainLooper()

        assertEquals(listOf("requested", "loaded"), listener.names)
        val loaded = listener.events.last().second
        assertEquals("pollfish", loaded["mediator"])
        assertEquals("pollfish-key", loaded["adunit_id"])
        assertEquals("Points", loaded["reward_name"])
        // The first load of this survey starts lifecycle_counter at 1.
        assertEquals(1, loaded["lifecycle_counter"])
        assertTrue(survey.isReady())

        // The same listener takes the show events, so its list holds the whole sequence.
        survey.show(listener)
        idleMainLooper()

        assertEquals(listOf("requested", "loaded", "show", "impression", "close"), listener.names)
        // Once shown and closed, the survey is used up and is not ready again without a new load.
        assertFalse(survey.isReady())
    }
}
