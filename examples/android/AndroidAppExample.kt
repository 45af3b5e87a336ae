package com.example.app

import android.content.Intent
import com.example.closeTestScreen
import com.example.runUntil
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Runs [ExampleActivity] as Android would, under Robolectric, against the servers at the system
 * property standin.host: the main looper turns, and the user closes the interstitial's test
 * screen when it opens. The app then stays open long enough for the metrics to be published.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AndroidAppExample {

    @Test
    fun run() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra(ExampleActivity.HOST, System.getProperty("standin.host"))
        val app = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup()
        closeTestScreen(app.get())
        runUntil(Duration.ofSeconds(8)) { null }
        app.pause().stop().destroy()
    }
}
