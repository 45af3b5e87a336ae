/*
 * Room access to tracked_events: insert a row, read a capped batch, and delete either a capped
 * batch or rows by id.
 */
package com.drabenex.ads.metrics.infrastructure.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * Events are read and deleted oldest first.
 */
@Dao
internal interface TrackedEventDao {
    @Insert
    suspend fun save(event: TrackedEventRoom)

    @Query("SELECT * FROM tracked_events ORDER BY id LIMIT :amount")
    suspend fun query(amount: Int): List<TrackedEventRoom>

    /**
     * When fewer than maxAmount rows exist, all of them are deleted.
     */
    @Query("DELETE FROM tracked_events WHERE id IN (SELECT id FROM tracked_events ORDER BY id LIMIT :maxAmount)")
    suspend fun delete(maxAmount: Int)

    @Query("DELETE FROM tracked_events WHERE id IN (:ids)")
    suspend fun delete(ids: List<Long>)
}
