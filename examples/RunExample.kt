package com.example

import android.app.Activity
import android.os.Looper
import android.view.View
import com.drabenex.ads.testserver.R
import com.drabenex.ads.testserver.TestFullscreenActivity
import com.drabenex.xads.mediation.infrastructure.mediators.test.TestActivity
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.runner.JUnitCore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Runs the example classes named in [args]: each is a class that Robolectric's runner starts in
 * its Android sandbox. Prints any failure and exits with 1 on one.
 */
fun main(args: Array<String>) {
    val result = JUnitCore().run(*args.map(Class<*>::forName).toTypedArray())
    result.failures.forEach { println("FAILED ${it.description}: ${it.trace}") }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * Turns the main looper as an app's would, until [result] gives something or [duration] passed.
 */
fun <T> runUntil(duration: Duration, result: () -> T?): T? {
    val deadline = System.nanoTime() + duration.toNanos()
    while (System.nanoTime() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        result()?.let { return it }
        Thread.sleep(50)
    }
    return null
}

/**
 * The user's part of an interstitial: once [activity] has started the test server's screen (or,
 * for a space that XAds serves, the test mediator's), it opens, and the user presses its close
 * button. Other activities it starts are left alone.
 */
fun closeTestScreen(activity: Activity) {
    val screens = listOf(TestFullscreenActivity::class.java, TestActivity::class.java)
    val intent = runUntil(Duration.ofSeconds(20)) {
        generateSequence { shadowOf(activity).nextStartedActivity }
            .firstOrNull { intent -> screens.any { it.name == intent.component?.className } }
    } ?: error("the interstitial's test screen did not open")
    val screen = Robolectric.buildActivity(screens.first { it.name == intent.component?.className }, intent).setup().get()
    println("user: closes the interstitial's test screen")
    screen.findViewById<View>(R.id.close_button)!!.performClick()
}
