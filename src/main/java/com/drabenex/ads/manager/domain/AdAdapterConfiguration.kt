/*
 * Describes an ad adapter by its server, id, type and string extras.
 */
package com.drabenex.ads.manager.domain

interface AdAdapterConfiguration {
    val serverInternal: String
    val id: String
    val type: String
    val extras: Map<String, String>
}
