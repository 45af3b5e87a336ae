package com.drabenex.xads.logger

/**
 * A sink for [AdsLogger]. Nothing is written until a sink is added with [AdsLogger.addLogger].
 */
interface Logger {
    fun debug(tag: String, message: String)
    fun info(tag: String, message: String)
    fun error(tag: String, message: String, throwable: Throwable?)
}
