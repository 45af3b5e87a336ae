package com.drabenex.xads.preloader.infrastructure.services

import com.drabenex.xads.preloader.domain.services.RetryService
import com.drabenex.xads.preloader.infrastructure.Timer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Each retry gets a Timer of its own, since scheduling on a Timer cancels its pending callback.
 */
class TimerRetryService(private val context: CoroutineContext = Dispatchers.Main) : RetryService {
    override fun doOnRetry(delay: Long, action: () -> Unit) = Timer(context).schedule(delay, action)
}
