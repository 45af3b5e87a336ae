/*
 * A fullscreen test ad screen whose buttons simulate ad outcomes: failing to show, skipping,
 * closing after an impression, or closing silently. The listener is handed over through the
 * companion rather than the Intent, so only one listener is held at a time.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.drabenex.xads.mediation.R

class TestActivity : AppCompatActivity() {
    companion object {
        private var listener: TestAdListener? = null
        fun newIntent(
            context: Context,
            listener: TestAdListener
        ) =
            Intent(context, TestActivity::class.java).apply {
                // Each `newIntent` call replaces the listener used by whichever `TestActivity` is
                // open.
                Companion.listener = listener
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_fullscreen)

        findViewById<View>(R.id.fail_to_show_button)?.setOnClickListener {
            listener?.onFailedToShow()
            closeAd()
        }

        findViewById<View>(R.id.skip_button)?.setOnClickListener {
            listener?.onCanceled()
            closeAd()
        }

        findViewById<View>(R.id.close_button)?.apply {
            setOnClickListener {
                listener?.onImpression()
                closeAd()
                // `onClosed` fires 1000 ms after the impression and the finish call, posted on the
                // button's view.
                postDelayed({
                    listener?.onClosed()
                }, 1000)
            }
        }

        // Finishes without telling the listener anything.
        findViewById<View>(R.id.close_silently_button)?.setOnClickListener {
            finish()
        }
    }

    private fun closeAd() {
        this@TestActivity.finish()
    }
}
