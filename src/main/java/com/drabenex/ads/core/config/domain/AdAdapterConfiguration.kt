/*
 * Shared shape of ad adapter settings, plus helpers for extra params.
 */
package com.drabenex.ads.core.config.domain

interface AdAdapterConfiguration {

    val server: String
    val id: String
    val type: String
    val extras: Map<String, String>

    fun containsExtraParam(name: String): Boolean = extras.containsKey(name)

    /**
     * A missing name throws RuntimeException inside the message lambda, preempting
     * requireNotNull's own exception.
     */
    fun getRequiredExtraParam(name: String): String =
        requireNotNull(extras[name]) { throw RuntimeException("Missing extra param $name") }
}
