/*
 * Stores tracked events until they are published; the publish service compares batchEvents with
 * the configured batch size to decide whether to publish now.
 */
package com.drabenex.ads.metrics.domain.tracker

interface TrackedEventRepository {
    var batchEvents: Int
    suspend fun save(event: InternalTrackedEvent)
    suspend fun query(startingAfter: String, amount: Int): List<InternalTrackedEvent>
    suspend fun delete(endingBefore: String, maxAmount: Int)
    suspend fun delete(events: List<InternalTrackedEvent>)
    suspend fun deleteAll()
}
