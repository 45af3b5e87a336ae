/*
 * Writes each level to the matching logcat priority: debug, info, and error together with its
 * throwable.
 */
package com.drabenex.xads.logger

import android.util.Log

/**
 * The debug-build sink: writes every message to logcat.
 */
object DebuggerLogger : Logger {
    override fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    override fun error(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
