/*
 * A test interstitial that reports loaded immediately and is always ready. `show` opens
 * `TestActivity`, whose button outcomes are relayed to the show listener by an inner
 * `TestAdListener`. Every event carries an empty properties map.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.test

import android.content.Context

import androidx.activity.ComponentActivity

import com.drabenex.xads.mediation.domain.model.FullscreenLoadEventListener
import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen

class TestMediatedInterstitial(private val context: Context) : MediatedFullscreen {
    private var loadEventListener: FullscreenLoadEventListener? = null
    private var showEventListener: FullscreenShowEventListener? = null
    private val properties = emptyMap<String, Any>()
    /**
     * Relays activity outcomes; any that arrive before `show` sets a listener are dropped.
     */
    private val listener = object : TestAdListener {
        override fun onFailedToShow() {
            showEventListener?.onFailedToShow(properties)
        }

        override fun onCanceled() {
            showEventListener?.onCancel(properties)
        }

        override fun onClosed() {
            showEventListener?.onClose(properties)
        }

        override fun onImpression() {
            showEventListener?.onImpression(properties)
        }
    }

    override fun load(loadEventListener: FullscreenLoadEventListener) {
        this.loadEventListener = loadEventListener
        loadEventListener.onLoaded(properties)
    }

    override fun show(showEventListener: FullscreenShowEventListener) {
        this.showEventListener = showEventListener
        // The context must be a `ComponentActivity`, or the cast throws `ClassCastException`.
        with(context as ComponentActivity) {
            startActivity(TestActivity.newIntent(this, listener))
        }
    }

    override fun isReady(): Boolean = true
}
