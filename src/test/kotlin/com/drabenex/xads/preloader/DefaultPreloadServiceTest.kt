/*
 * Tests DefaultPreloadService, which gets ads from a MediatorService, keeps them in a
 * PreloaderRepository and retries failures through a TimerRetryService. One test drives the real
 * TestMediator: a preloaded rewarded ad is handed out as Ready, later requests see Presenting, and
 * a reload follows its close. The others use ScriptedFullscreen ads with a fixed ecpm or a
 * failure. They check the retry delays, the cap of three ads with the highest ecpm first, and a
 * reload that gets no ad. A last test checks that a Timer callback can schedule that Timer again.
 */
package com.drabenex.xads.preloader

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.R
import com.drabenex.xads.mediation.RecordingListener
import com.drabenex.xads.mediation.domain.model.FullscreenLoadEventListener
import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.mediation.idleMainLooper
import com.drabenex.xads.mediation.infrastructure.mediators.test.TestMediator
import com.drabenex.xads.mediation.startedTestActivity
import com.drabenex.xads.preloader.domain.action.TrackEventAction
import com.drabenex.xads.preloader.domain.model.AdType
import com.drabenex.xads.preloader.domain.model.PreloadConfiguration
import com.drabenex.xads.preloader.domain.model.PreloadConfigurations
import com.drabenex.xads.preloader.domain.services.DefaultPreloadService
import com.drabenex.xads.preloader.domain.services.MediatorService
import com.drabenex.xads.preloader.domain.services.PreloadResult
import com.drabenex.xads.preloader.infrastructure.services.FullscreenAd
import com.drabenex.xads.preloader.infrastructure.services.PreloaderMediatorService
import com.drabenex.xads.preloader.infrastructure.services.PreloaderRepository
import com.drabenex.xads.preloader.infrastructure.services.TimerRetryService
import java.time.Duration
import com.drabenex.xads.preloader.infrastructure.Timer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefaultPreloadServiceTest {
    /**
     * Only event names are kept, in call order. Each test instance starts empty.
     */
    private val tracked = mutableListOf<String>()
    private val trackEvent = TrackEventAction { name, _ -> tracked += name }

    /**
     * A fullscreen ad that answers each load with loaded at the given ecpm, or with a failure.
     */
    private class ScriptedFullscreen(private val ecpm: Float?) : MediatedFullscreen {
        /**
         * Counts load calls, so the tests can count retries.
         */
        var loads = 0
        /**
         * The listener is called synchronously inside load, before it returns.
         */
        override fun load(loadEventListener: FullscreenLoadEventListener) {
            loads++
            if (ecpm == null) loadEventListener.onFailedToLoad(emptyMap())
            else loadEventListener.onLoaded(mapOf("estimated_ecpm" to ecpm))
        }
        override fun show(showEventListener: FullscreenShowEventListener) = Unit
        /**
         * Only an ad with an ecpm reports ready.
         */
        override fun isReady() = ecpm != null
    }

    /**
     * getValue throws for an ad unit missing from the map, so every configured unit must be
     * scripted. The mediator name in the configuration is ignored.
     */
    private fun scriptedService(fullscreens: Map<String, ScriptedFullscreen>) = object : MediatorService {
        override fun getMediatedAd(configuration: PreloadConfiguration) =
            FullscreenAd(fullscreens.getValue(configuration.adUnit), configuration, trackEvent)
    }

    /**
     * Builds one rewarded configuration. The default mediator "scripted" only matters to services
     * that look at the name.
     */
    private fun rewarded(adUnit: String, mediator: String = "scripted") =
        PreloadConfigurations(listOf(PreloadConfiguration(AdType.Rewarded, adUnit, mediator)))

    @Test
    fun `a rewarded ad preloads through the test mediator, is ready, presenting until consumed, then reloads`() {
        runBlocking { MediationAPI.init(listOf(TestMediator())) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val service = DefaultPreloadService(
            PreloaderMediatorService(activity, trackEvent), PreloaderRepository(), TimerRetryService()
        )

        service.preloadAds(rewarded("rewarded-unit", TestMediator.Name))
        idleMainLooper()

        // The first request hands the loaded ad out.
        val ready = service.getPreloadAd(AdType.Rewarded) as PreloadResult.Ready
        assertEquals(listOf("rewarded_load"), tracked)
        // Until that ad is consumed, its type reports Presenting rather than another ad or
        // NotAvailable.
        assertSame(PreloadResult.Presenting, service.getPreloadAd(AdType.Rewarded))

        ready.ad.show(RecordingListener())
        startedTestActivity(activity).findViewById<android.view.View>(R.id.close_button)!!.performClick()
        // Right after the click it is still Presenting, because close arrives later.
        assertSame(PreloadResult.Presenting, service.getPreloadAd(AdType.Rewarded))
        // After the delayed close, the preloader counts the ad as consumed and loads a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertTrue(service.getPreloadAd(AdType.Rewarded) is PreloadResult.Ready)
        // The reload tracks a second rewarded_load.
        assertEquals(listOf("rewarded_load", "rewarded_load"), tracked)
    }

    @Test
    fun `a failed load is not available and is retried after 5 s times its failed tries`() {
        // With no ecpm, every load fails.
        val failing = ScriptedFullscreen(ecpm = null)
        val service = DefaultPreloadService(
            scriptedService(mapOf("unit" to failing)), PreloaderRepository(), TimerRetryService()
        )

        service.preloadAds(rewarded("unit"))
        idleMainLooper()
        assertEquals(1, failing.loads)
        // A type whose load failed reports NotAvailable.
        assertSame(PreloadResult.NotAvailable, service.getPreloadAd(AdType.Rewarded))
        assertEquals(listOf("rewarded_fail_to_load"), tracked)

        // The delay is 5 s times the number of failed tries. After 1 failure the second load comes
        // at 5 s, and after 2 failures the third comes 10 s later. Each pair checks 300 ms before
        // the retry (loads = tries − 1) and the moment it fires (loads = tries).
        for ((tries, seconds) in listOf(2 to 5L, 3 to 10L)) {
            assertEquals(tries - 1, loadsAfter(failing, Duration.ofSeconds(seconds).minusMillis(300)))
            assertEquals(tries, loadsAfter(failing, Duration.ofMillis(300)))
        }
    }

    @Test
    fun `the repository holds at most 3 ads of a type and hands out the highest ecpm first`() {
        val ecpms = listOf(1f, 3f, 2f, 4f)
        // Keys come from Float.toString, so they are "unit1.0", "unit3.0", "unit2.0" and
        // "unit4.0".
        val fullscreens = ecpms.associate { "unit$it" to ScriptedFullscreen(it) }
        val repository = PreloaderRepository()
        val service = DefaultPreloadService(scriptedService(fullscreens), repository, TimerRetryService())

        service.preloadAds(PreloadConfigurations(ecpms.map { PreloadConfiguration(AdType.Rewarded, "unit$it", "scripted") }))
        idleMainLooper()

        // Only three ads of one type are held.
        assertEquals(3, repository.availableAdsCount(AdType.Rewarded))
        // Loading stops once three are held, following configuration order. So the fourth, with
        // the highest ecpm, is never requested.
        assertEquals(0, fullscreens.getValue("unit4.0").loads)
        // Of 1, 3 and 2, the highest, 3, is handed out first.
        assertEquals(3f, (service.getPreloadAd(AdType.Rewarded) as PreloadResult.Ready).ad.ecpm)
        // Asking the repository directly gives 2 next, so handing out the 3 took it out of the
        // repository.
        assertEquals(2f, repository.getMediatedAd(AdType.Rewarded)!!.ecpm)
    }

    @Test
    fun `a consumed ad whose mediator then gives no ad is not reloaded and fails nothing`() {
        val errors = mutableListOf<Throwable>()
        var ads = 0
        // The first call returns an ad and every later call returns null. The exception handler
        // collects anything the service's coroutines throw.
        val service = DefaultPreloadService(object : MediatorService {
            override fun getMediatedAd(configuration: PreloadConfiguration) =
                if (ads++ == 0) FullscreenAd(ScriptedFullscreen(1f), configuration, trackEvent) else null
        }, PreloaderRepository(), TimerRetryService(), MainScope() + CoroutineExceptionHandler { _, e -> errors += e })

        service.preloadAds(rewarded("unit"))
        idleMainLooper()
        // Consuming the ad asks the mediator service again for its configuration, and that call
        // returns null.
        service.onAdConsumed((service.getPreloadAd(AdType.Rewarded) as PreloadResult.Ready).ad)
        idleMainLooper()

        assertEquals(emptyList<Throwable>(), errors)
        // Two calls: the preload and one reload. The null produced no error and no further tries.
        assertEquals(2, ads)
    }

    @Test
    fun `a retry timer's callback can schedule the timer again`() {
        // The timer runs its callbacks on the main dispatcher, so the paused looper's clock drives
        // them.
        val timer = Timer(Dispatchers.Main)
        val fired = mutableListOf<Int>()
        // At 200 ms this fires and schedules again from inside its own callback. The second
        // callback fires at 400 ms, which is within the second that is idled.
        timer.schedule(200) {
            fired += 1
            timer.schedule(200) { fired += 2 }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Both callbacks ran, so scheduling from inside a callback is not lost.
        assertEquals(listOf(1, 2), fired)
    }

    /**
     * Lets the given time pass; a retry hands the ad over from an IO thread, so this also waits
     * for that to reach the main looper.
     */
    private fun loadsAfter(fullscreen: ScriptedFullscreen, time: Duration): Int {
        shadowOf(Looper.getMainLooper()).idleFor(time)
        // About 200 ms of wall time for the IO thread. The looper clock does not move during these
        // idles, so no further retry can fire.
        repeat(20) {
            Thread.sleep(10)
            idleMainLooper()
        }
        return fullscreen.loads
    }
}
