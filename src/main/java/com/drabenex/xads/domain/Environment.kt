package com.drabenex.xads.domain

/**
 * Sealed, so a when over Environment must handle Proxy and Custom, which carry their own hosts.
 */
sealed class Environment {
    object Production : Environment()
    object Staging : Environment()
    class Proxy(val host: String) : Environment()
    class Custom(val xTags: String, val adManager: String) : Environment()
}
