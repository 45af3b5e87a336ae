package com.drabenex.ads.core.space.domain.tracking.waterfall

/**
 * Each subtype carries one fixed error code; details such as networkError, key or reason stay in
 * the subtype's own fields.
 */
sealed class MediationError(val error: String) {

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
