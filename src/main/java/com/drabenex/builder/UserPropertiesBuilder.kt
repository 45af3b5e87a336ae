/*
 * Builds immutable UserProperties step by step: start from create() and chain the add extensions.
 * Each step returns a fresh instance with the entries merged, and later keys replace earlier ones.
 */
package com.drabenex.builder

import com.drabenex.ads.core.space.domain.tracking.UserProperties

object UserPropertiesBuilder {

    private const val XSAMPLING_ADMANAGER = "xsampling_admanager"
    private const val XTAGS = "xtags_"
    private const val SDK_VERSION = "xads_android_version"

    fun create() = UserProperties(emptyMap())

    fun UserProperties.addTags(tags: Map<String, Set<String>>) =
        appendProperties(tagsProperties(tags))

    /**
     * Prefixes every tag group key, so {"ab" to set} becomes {"xtags_ab" to set}; the sets
     * themselves are kept as they are.
     */
    private fun tagsProperties(tags: Map<String, Set<String>>) = tags.mapKeys { XTAGS + it.key }

    fun UserProperties.addAdUserId(userId: String) =
        appendProperties(mutableMapOf(XSAMPLING_ADMANAGER to userId))

    fun UserProperties.addSdkVersion() = appendProperties(mapOf(SDK_VERSION to "19.25.0"))

    /**
     * Copies the current map before putAll, which leaves the receiver unchanged; a key that is
     * already present is overwritten by the new value.
     */
    private fun UserProperties.appendProperties(newProperties: Map<String, Any>) = properties
        .toMutableMap()
        .apply { putAll(newProperties) }
        .let(::UserProperties)

}

/**
 * A new UserProperties with these properties added; they win over the receiver's on equal keys.
 */
internal fun UserProperties.addProperties(properties: Map<String, Any>) = UserProperties(this.properties + properties)
