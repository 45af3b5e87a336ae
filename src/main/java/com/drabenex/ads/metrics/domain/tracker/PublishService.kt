/*
 * Publishes stored events in one suspending pass, which may skip work or throw.
 */
package com.drabenex.ads.metrics.domain.tracker

interface PublishService {
    suspend fun publish()
}
