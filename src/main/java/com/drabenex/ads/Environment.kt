/*
 * Selects the ad platform base URL: one of two fixed endpoints, or any host string passed through
 * as a proxy.
 */
package com.drabenex.ads

sealed class Environment private constructor(val url: String) {
    object Production : Environment("https://api.platform.adsplatform.example")
    object Staging : Environment("https://api.platform-staging.adsplatform.example")
    class Proxy(host: String) : Environment(host)
}
