/*
 * Wraps another AdSpace so that its lifecycle calls run on Android's main thread, for callers such
 * as Unity that may invoke it from other threads. dispose, preload and show are posted there
 * without waiting, while update and the observer methods go straight to the wrapped space on the
 * caller's thread. status either reads the wrapped space directly or blocks the caller until the
 * main thread answers, depending on a toggle. Each post uses either a coroutine in this wrapper's
 * MainScope or the current Unity activity's runOnUiThread, also chosen by a toggle.
 */
package com.drabenex.ads.unity

import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AppCustomTrackingProperties
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.Observer
import com.drabenex.ads.unity.domain.ToggleService
import com.drabenex.ads.unity.infrastructure.XTagsToggleService
import com.drabenex.xads.logger.AdsLogger
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AdSpaceSafe(private val adSpace: AdSpace,
                  private val toggleService: ToggleService = XTagsToggleService())
    : AdSpace, Observable<AdSpaceEvent> {

    /**
     * Launches its blocks on the main thread; it is used only when the coroutine toggle is on.
     */
    private val coroutineScope = MainScope()

    override fun dispose() {
        AdsLogger.info(TAG, "dispose")
        runOnUiThread {
            adSpace.dispose()
        }
    }

    override fun preload() {
        AdsLogger.info(TAG, "preload")
        runOnUiThread {
            adSpace.preload()
        }
    }

    override fun update(trackingProperties: AppCustomTrackingProperties) {
        AdsLogger.info(TAG, "update")
        adSpace.update(trackingProperties)
    }

    override fun show() {
        AdsLogger.info(TAG, "show")
        runOnUiThread {
            adSpace.show()
        }
    }

    /**
     * With the thread-safe toggle on, status is read on the calling thread with no hop; otherwise
     * the caller blocks until the main thread returns it.
     */
    override fun status(): AdStatus {
        AdsLogger.info(TAG, "status")
        return if (toggleService.isStatusThreadSafeEnabled())
            adSpace.status()
        else queryOnUiThread {
            adSpace.status()
        }
    }

    override fun addObserver(observer: Observer<AdSpaceEvent>) {
        adSpace.addObserver(observer)
    }

    override fun clearObservers() {
        adSpace.clearObservers()
    }

    override fun removeObserver(observer: Observer<AdSpaceEvent>) {
        adSpace.removeObserver(observer)
    }

    private fun runOnHandler(query: () -> Unit) {
        UnityContext.currentActivity
                .runOnUiThread {
                    query()
                }
    }

    /**
     * The toggle is read on every call, so a change applies to the next posted action.
     */
    private fun runOnUiThread(query: () -> Unit): Unit =
            if (toggleService.isCoroutineEnabled())
                runOnCoroutine(query) else runOnHandler(query)

    private fun queryOnUiThread(query: () -> AdStatus): AdStatus {
        // DISABLED is only a starting value; the latch makes the caller wait until the posted
        // block has overwritten it with the real status.
        var result: AdStatus = AdStatus.DISABLED
        val countDownLatch = CountDownLatch(1)

        runOnUiThread {
            result = query.invoke()
            countDownLatch.countDown()
        }

        countDownLatch.await()

        return result
    }

    private fun runOnCoroutine(query: () -> Unit) {
        coroutineScope.launch {
            query()
        }
    }

    companion object {
        private const val TAG = "AdSpaceSafe"
    }
}
