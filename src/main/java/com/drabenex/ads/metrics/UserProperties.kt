/*
 * Holds a property map and gives it back unchanged from getProperties.
 */
package com.drabenex.ads.metrics

class UserProperties(private val properties: Map<String, Any>) {
    fun getProperties(): Map<String, Any> = properties
}
