package com.drabenex.ads.metrics.infrastructure.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored event; properties are kept as JSON.
 */
@Entity(tableName = "tracked_events")
internal data class TrackedEventRoom(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val properties: String,
    val timestamp: Long
)
