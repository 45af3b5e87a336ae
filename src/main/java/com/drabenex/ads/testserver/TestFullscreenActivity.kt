/*
 * Simulates a fullscreen ad screen for testing, where each button reports a fixed sequence of
 * network adapter events to a callback and then closes the screen. The callback is stored in the
 * companion object, so newIntent must run before the activity starts.
 */
package com.drabenex.ads.testserver

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.NetworkAdapterEvent

class TestFullscreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_test_fullscreen)

        // Reports a show failure and closes, without sending SHOW or IMPRESSION first.
        findViewById<View>(R.id.fail_to_show_button)!!.setOnClickListener {
            notifyEvent(NetworkAdapterEvent.FAILED_SHOW)
            closeFullscreen()
        }

        // Skipping sends CLOSED and then CANCELED, as a user dismissing the ad early would.
        findViewById<View>(R.id.skip_button)!!.setOnClickListener {
            notifyEvent(NetworkAdapterEvent.CLOSED)
            notifyEvent(NetworkAdapterEvent.CANCELED)
            closeFullscreen()
        }

        findViewById<View>(R.id.close_button)!!.apply {
            setOnClickListener {
                notifyEvent(NetworkAdapterEvent.SHOW)
                notifyEvent(NetworkAdapterEvent.IMPRESSION)
                notifyEvent(NetworkAdapterEvent.CLOSED)
                closeFullscreen()
                // COMPLETED is posted on this view 1,000 ms after finish(), so listeners receive
                // it after CLOSED.
                postDelayed({ notifyEvent(NetworkAdapterEvent.COMPLETED) }, 1_000)
            }
        }

        // Closes the screen without sending any event.
        findViewById<View>(R.id.close_silently_button)!!.apply {
            setOnClickListener {
                finish()
            }
        }
    }

    /**
     * Does nothing when no notifier has been set.
     */
    private fun notifyEvent(eventType: NetworkAdapterEvent) = notifier?.invoke(eventType)

    private fun closeFullscreen() = finish()

    companion object {

        // Shared by all instances, so each newIntent call replaces the previous callback.
        private var notifier: ((event: NetworkAdapterEvent) -> Unit)? = null

        fun newIntent(context: Context, notifier: (event: NetworkAdapterEvent) -> Unit): Intent {
            this.notifier = notifier
            return Intent(context, TestFullscreenActivity::class.java)
        }
    }
}
