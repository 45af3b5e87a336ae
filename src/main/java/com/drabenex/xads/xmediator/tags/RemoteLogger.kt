// Stand-in for the maker's remote log collection, which no server here takes: the mediation SDK's
// errors go to the device log instead.
package com.drabenex.xads.xmediator.tags

import android.content.Context
import android.util.Log
import com.drabenex.xads.logger.AdsLogger
import com.drabenex.xads.logger.Logger
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Adds, once, a log of the mediation SDK's errors, each labelled with the app and the user.
 */
@Suppress("UnusedReceiverParameter", "UNUSED_PARAMETER")
fun XMediatorLogger.appendRemoteLogger(context: Context, appId: String, userId: String) {
    AdsLogger.addLogger(RemoteLogger("$appId/$userId"))
}

private data class RemoteLogger(val label: String) : Logger {
    override fun debug(tag: String, message: String) = Unit

    override fun info(tag: String, message: String) = Unit

    override fun error(tag: String, message: String, throwable: Throwable?) {
        if (tag == "XMediator") Log.w("XMediatorRemote", "[$label] $message", throwable)
    }
}
