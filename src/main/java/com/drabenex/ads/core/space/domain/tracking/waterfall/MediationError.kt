package com.drabenex.ads.core.space.domain.tracking.waterfall

/**
 * Each subtype carries one fixed error code; details such as networkError, key or reason stay in
 * the subtype's own fields.
 */
sealed class MediationError(val error: String) {

    /**
     * The network's name with this error's detail, e.g. "AdMob: no fill" for a network error, and
     * with the error code where there is no detail, e.g. "AdMob: timeout".
     */
    fun getErrorMessageWithNetwork(networkName: String): String = "$networkName: " + when (this) {
        is Network -> networkError
        is Configuration -> key ?: error
        is Unhandled -> messageError
        is Skipped -> reason
        else -> error
    }

    data class Network(val networkError: String) : MediationError("network")

    /**
     * key defaults to null, so it can be omitted.
     */
    data class Configuration(val key: String? = null) : MediationError("config")

    object Classname : MediationError("classname")

    object Timeout : MediationError("timeout")

    object InitTimeout : MediationError("init_timeout")

    data class Unhandled(val messageError: String) : MediationError("unhandled")

    object Initialization : MediationError("init")

    object ReInitialization : MediationError("reinit")

    object UnsupportedType : MediationError("unsupported")

    data class Skipped(val reason: String) : MediationError("skipped")
    object Unexpected :
        MediationError("unexpected")
}
