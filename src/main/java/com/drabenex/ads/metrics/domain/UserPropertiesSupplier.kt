package com.drabenex.ads.metrics.domain

/**
 * User properties sent along with each batch of published events.
 */
interface UserPropertiesSupplier {
    suspend operator fun invoke(): Map<String, String>
}
