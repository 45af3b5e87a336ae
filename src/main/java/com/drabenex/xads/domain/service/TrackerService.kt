/*
 * Readies tracking with init, then sends named events with their properties.
 */
package com.drabenex.xads.domain.service

interface TrackerService {
    fun init()
    fun track(name: String, properties: Map<String, Any>)
}
