/*
 * Immutable holder of named property values, compared by its map's contents.
 */
package com.drabenex.ads.core.space.domain.tracking

data class UserProperties(val properties: Map<String, Any>)
