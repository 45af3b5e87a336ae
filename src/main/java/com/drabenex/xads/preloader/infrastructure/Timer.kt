/*
 * Counts down a scheduled delay on a coroutine and then runs a callback, with pause and resume
 * support. schedule stores the time and callback but launches a countdown only while resumed;
 * pause cancels that countdown yet keeps remainingTime and the callback, so resume can relaunch
 * from whatever time was left.
 */
package com.drabenex.xads.preloader.infrastructure

import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Timer(
    private val coroutineContext: CoroutineContext,
    private val interval: Long = 200L
) {
    private var job: Job? = null
    private var savedCallback: (() -> Unit)? = null
    private var resumed = true
    var remainingTime = AtomicLong(0L)
        private set

    fun schedule(time: Long, callback: () -> Unit) {
        job?.cancel()
        remainingTime.set(time)
        savedCallback = callback

        if (resumed) {
            job =
                CoroutineScope(coroutineContext).launch {
                    // Time drops in whole intervals, so with the default 200 a schedule of 500
                    // goes 300, 100, -100 and fires after about 600 ms.
                    while (remainingTime.get() > 0) {
                        delay(interval)
                        remainingTime.addAndGet(-interval)
                    }
                    cancel()
                    callback()
                }
        }
    }

    fun pause() {
        resumed = false
        job?.cancel()
    }

    fun cancel() {
        savedCallback = null
        remainingTime.set(0L)
        if (job?.isActive == true) job?.cancel()
    }

    fun resume() {
        resumed = true
        if (job?.isActive == true) return
        savedCallback?.let {
            schedule(remainingTime.get(), it)
        }
    }
}
