/*
 * Holds one listener that implements the fullscreen load, fullscreen show and banner listener
 * interfaces. A test can hand the same object to load, show or banner calls and compare every
 * event in one ordered list. The file also has two Robolectric helpers: one builds the
 * TestActivity that an activity started, and one runs the main looper's pending tasks.
 */
package com.drabenex.xads.mediation

import android.app.Activity
import android.os.Looper
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.FullscreenLoadEventListener
import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener
import com.drabenex.xads.mediation.infrastructure.mediators.test.TestActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Records every mediation event as (name, properties), in order.
 */
class RecordingListener : FullscreenLoadEventListener, FullscreenShowEventListener, BannerEventListener {
    /**
     * Each entry keeps the properties map the caller passed, not a copy.
     */
    val events = mutableListOf<Pair<String, Map<String, Any>>>()
    /**
     * This is recomputed on each read, so it reflects every event recorded so far.
     */
    val names get() = events.map { it.first }

    /**
     * Every override goes through here. Fullscreen events keep plain names and banner events get a
     * "banner_" prefix, so a mixed list still tells them apart.
     */
    private fun record(name: String, properties: Map<String, Any>) {
        events += name to properties
    }

    override fun onLoaded(properties: Map<String, Any>) = record("loaded", properties)
    override fun onFailedToLoad(properties: Map<String, Any>) = record("failed_to_load", properties)
    override fun onRequested(properties: Map<String, Any>) = record("requested", properties)
    override fun onPrebid(properties: Map<String, Any>) = record("prebid", properties)
    override fun onShow(properties: Map<String, Any>) = record("show", properties)
    override fun onClicked(properties: Map<String, Any>) = record("clicked", properties)
    override fun onImpression(properties: Map<String, Any>) = record("impression", properties)
    override fun onFailedToShow(properties: Map<String, Any>) = record("failed_to_show", properties)
    override fun onClose(properties: Map<String, Any>) = record("close", properties)
    override fun onCancel(properties: Map<String, Any>) = record("cancel", properties)
    override fun onBannerRequested(properties: Map<String, Any>) = record("banner_requested", properties)
    override fun onBannerLoaded(properties: Map<String, Any>) = record("banner_loaded", properties)
    override fun onBannerFailed(properties: Map<String, Any>) = record("banner_failed", properties)
    override fun onBannerClicked(properties: Map<String, Any>) = record("banner_clicked", properties)
    override fun onBannerImpression(properties: Map<String, Any>) = record("banner_impression", properties)
}

/**
 * Starts the TestActivity that [from] asked for, as Android would.
 */
fun startedTestActivity(from: Activity): TestActivity {
    // This takes the started intent off the shadow's queue, so a second call gives a different
    // intent or null.
    val intent = shadowOf(from).nextStartedActivity
    // setup runs create, start and resume, so the screen's views, such as its close button, exist
    // on return.
    return Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
}

/**
 * Runs every task already due on the paused main looper without moving its clock, so delayed tasks
 * stay pending.
 */
fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()
