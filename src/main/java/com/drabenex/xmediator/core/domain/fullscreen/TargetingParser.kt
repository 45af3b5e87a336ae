package com.drabenex.xmediator.core.domain.fullscreen

/**
 * Turns bid targeting into a keywords string, e.g. {a=1, b=2} into "a:1,b:2".
 */
class TargetingParser {
    fun toKeywords(map: Map<String, String>): String =
        map.entries.joinToString(",") { "${it.key}:${it.value}" }
}
