/*
 * Models which backend the SDK talks to and derives its hosts from it. Production and Staging use
 * the library's fixed URLs, Proxy uses its given host, and Custom sets separate platform and ad
 * manager hosts.
 */
package com.drabenex.xads.domain

sealed class Environment {
    object Production : Environment()
    object Staging : Environment()
    class Proxy(val host: String) : Environment()
    class Custom(val xTags: String, val adManager: String) : Environment()
}

/**
 * The host of the platform's services: metrics, eCPM waterfalls and mediation.
 */
val Environment.platformHost: String
    get() = when (this) {
        Environment.Production -> com.drabenex.ads.Environment.Production.url
        Environment.Staging -> com.drabenex.ads.Environment.Staging.url
        is Environment.Proxy -> host
        is Environment.Custom -> xTags
    }

/**
 * Only Custom has its own ad manager host; every other case reuses platformHost.
 */
val Environment.adManagerHost: String
    get() = if (this is Environment.Custom) adManager else platformHost
