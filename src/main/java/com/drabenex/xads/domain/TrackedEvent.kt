/*
 * An app event: a name and its map of non-null properties.
 */
package com.drabenex.xads.domain

class TrackedEvent(val name: String, private val properties: Map<String, Any>) {
    fun getProperties(): Map<String, Any> = properties
}
