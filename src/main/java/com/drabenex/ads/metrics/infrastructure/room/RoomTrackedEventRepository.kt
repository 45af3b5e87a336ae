/*
 * Room-backed TrackedEventRepository that maps events with TrackedEventMapper and keeps
 * batchEvents as an in-memory row estimate. save adds one, query resets it to the result size, and
 * deletes subtract, floored at zero. Failures in save, query and delete(events) are logged to
 * CrashLogger and swallowed.
 */
package com.drabenex.ads.metrics.infrastructure.room

import android.content.Context
import com.drabenex.ads.metrics.domain.CrashLogger
import com.drabenex.ads.metrics.domain.DeleteRoomEventsException
import com.drabenex.ads.metrics.domain.QueryRoomEventsException
import com.drabenex.ads.metrics.domain.SaveRoomEventsException
import com.drabenex.ads.metrics.domain.tracker.InternalTrackedEvent
import com.drabenex.ads.metrics.domain.tracker.TrackedEventRepository
import kotlin.ranges.coerceAtLeast

class RoomTrackedEventRepository(
    applicationContext: Context,
    private val crashLogger: CrashLogger
) : TrackedEventRepository {

    private val database: MetricsDatabase = MetricsDatabase.getInstance(applicationContext)
    private val mapper: TrackedEventMapper = TrackedEventMapper()
    private val trackedEventDao: TrackedEventDao by lazy { database.trackedEventDao() }

    /**
     * Starts at 0 for each instance and is never read from the table, so it is only an estimate.
     */
    override var batchEvents: Int = 0

    override suspend fun save(event: InternalTrackedEvent) {
        val trackedEventRoom = mapper.getTrackedEventRoomFrom(event)
        try {
            crashLogger.log("Room Save")
            trackedEventDao.save(trackedEventRoom)
            // Runs only after the DAO save returns, so a failed save leaves the count unchanged.
            batchEvents += 1
        } catch (e: Exception) {
            crashLogger.logError(
                SaveRoomEventsException("Error while save batch events: $event", e)
            )
        }
    }

    override suspend fun query(startingAfter: String, amount: Int): List<InternalTrackedEvent> {
        return try {
            val events = trackedEventDao.query(amount).map { mapper.getTrackedEventFrom(it) }
            // Overwrites the count: if 12 events come back, batchEvents becomes 12 whatever it was
            // before.
            batchEvents = events.size
            events
        } catch (e: Exception) {
            crashLogger.logError(
                QueryRoomEventsException(
                    "Query error amount $amount", e
                )
            )
            // On failure, batchEvents keeps its previous value.
            emptyList()
        }
    }

    override suspend fun delete(endingBefore: String, maxAmount: Int) {
        // This overload has no catch, so DAO errors reach the caller.
        trackedEventDao.delete(maxAmount)
        // Subtracts the requested maxAmount, not the number of rows actually removed.
        updateBatch(maxAmount)
    }

    override suspend fun delete(events: List<InternalTrackedEvent>) {
        try {
            crashLogger.log("Room Delete")
            trackedEventDao.delete(events.map { it.id })
            // Skipped if the DAO delete throws, so the count stays as it was.
            updateBatch(events.size)
        } catch (e: Exception) {
            crashLogger.logError(
                DeleteRoomEventsException("Delete error events $events", e)
            )
        }
    }

    override suspend fun deleteAll() {
        // No catch here; Room's clearAllTables must not run on the main thread.
        database.clearAllTables()
        batchEvents = 0
    }

    private fun updateBatch(value: Int) {
        // Example: a count of 3 minus 10 becomes 0, not -7.
        batchEvents = (batchEvents - value).coerceAtLeast(0)
    }
}
