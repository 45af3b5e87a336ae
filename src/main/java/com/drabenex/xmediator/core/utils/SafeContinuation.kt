package com.drabenex.xmediator.core.utils

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A continuation that SDK callbacks may resume any number of times: the first value counts, the
 * rest, and any value after cancellation, are dropped.
 */
class SafeContinuation<T>(private val continuation: CancellableContinuation<T>) {
    private val resumed = AtomicBoolean(false)

    fun resume(value: T) {
        if (resumed.compareAndSet(false, true) && continuation.isActive) {
            continuation.resume(value)
        }
    }
}

/**
 * Suspends until the block's callback resumes the continuation; cancelling the caller ends the
 * wait.
 */
suspend fun <T> wrapCallback(context: CoroutineContext, block: (SafeContinuation<T>) -> Unit): T {
    context.ensureActive()
    return suspendCancellableCoroutine { continuation -> block(SafeContinuation(continuation)) }
}
