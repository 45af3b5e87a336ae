/*
 * Copies a space's server, id, type and extras into an adapter configuration.
 */
package com.drabenex.ads.core.config.domain

fun AdSpaceConfiguration.toBasicAdAdapterConfiguration(): BasicAdAdapterConfiguration =
    BasicAdAdapterConfiguration(server, id, type, extras)
