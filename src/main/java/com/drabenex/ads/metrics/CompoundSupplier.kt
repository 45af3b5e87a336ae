/*
 * Merges the property maps from every supplier into one map, calling each supplier in turn.
 */
package com.drabenex.ads.metrics

import com.drabenex.ads.metrics.domain.UserPropertiesSupplier

internal class CompoundSupplier(
    private vararg val suppliers: UserPropertiesSupplier = emptyArray()
) : UserPropertiesSupplier {
    override suspend fun invoke(): Map<String, String> {
        return suppliers
            .map { it.invoke() }
            .reduce { acc, map ->
                acc + map
            }
    }
}
