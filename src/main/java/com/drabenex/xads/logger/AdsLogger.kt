/*
 * Sends log messages to registered sinks kept in a copy-on-write list, so logging can run while
 * sinks are being added from another thread.
 */
package com.drabenex.xads.logger

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's log facade. Every message goes to each added [Logger]; with none added, lazy messages
 * are not even built.
 */
object AdsLogger {
    private const val DEFAULT_TAG = "XAds"

    private val loggers = CopyOnWriteArrayList<Logger>()

    fun addLogger(logger: Logger) {
        // addIfAbsent keeps a sink from being registered twice, so no message is written to it
        // twice.
        loggers.addIfAbsent(logger)
    }

    fun debug(tag: String, message: String) = debug(tag) { message }

    fun debug(tag: String, message: () -> String) {
        if (loggers.isEmpty()) return
        val text = message()
        loggers.forEach { it.debug(tag, text) }
    }

    fun info(tag: String, message: String) = info(tag) { message }

    fun info(tag: String, message: () -> String) {
        if (loggers.isEmpty()) return
        val text = message()
        loggers.forEach { it.info(tag, text) }
    }

    /**
     * Takes a message that is already built, so there is no empty check; with no sinks the loop
     * does nothing.
     */
    fun error(tag: String, message: String, throwable: Throwable? = null) {
        loggers.forEach { it.error(tag, message, throwable) }
    }

    fun d(message: String) = debug(DEFAULT_TAG, message)

    fun i(message: String) = info(DEFAULT_TAG, message)
}
