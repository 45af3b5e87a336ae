package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xads.logger.AdsLogger

/**
 * The mediation SDK's log, written through the SDK's log facade under the tag "XMediator".
 */
object XMediatorLogger {
    private const val TAG = "XMediator"

    fun error(category: Category = Category.core, message: () -> String) =
        AdsLogger.error(TAG, "[$category] ${message()}")

    fun warning(category: Category, message: () -> String) =
        AdsLogger.info(TAG) { "[$category] warning: ${message()}" }

    fun info(category: Category, message: () -> String) =
        AdsLogger.info(TAG) { "[$category] ${message()}" }

    fun debug(category: Category, message: () -> String) =
        AdsLogger.debug(TAG) { "[$category] ${message()}" }
}
