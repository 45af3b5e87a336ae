package com.drabenex.xmediator.core.domain.core

fun interface TimeProvider {
    fun nowInMilliseconds(): Long

    companion object {
        val system = TimeProvider { System.currentTimeMillis() }
    }
}

/**
 * Runs the block and returns how long it took with its result. Inline, so the block may suspend.
 */
inline fun <T> TimeProvider.measureTimeInMs(block: () -> T): Pair<Duration, T> {
    val startTime = nowInMilliseconds()
    val result = block()
    return Duration.fromMilliseconds(nowInMilliseconds() - startTime) to result
}
